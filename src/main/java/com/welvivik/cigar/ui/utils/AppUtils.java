/*
 * Static Android helpers that share no state: copying an installed package's APK file to external
 * storage, querying the package manager and running processes, and forwarding network, logging,
 * toast and visibility calls to NetworkUtils. Each method takes the Context or Activity it needs
 * and uses nothing else.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AppUtils {
    /**
     * 备份apk
     */
    public static void backupApk(String pi, Activity activity) throws IOException {
        // 获得sd卡的路径
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        // Stays null only if the lookup fails, and the catch then rethrows, so the copy below
        // always has a source path.
        String sourceDir = null;
        // 获得/data/app/packageName/package.apk
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pi, 0);
            sourceDir = ai.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Wrapping the not-found error in IOException lets callers handle a missing package
            // through the method's one declared exception.
            throw new IOException(e);
        }
        System.out.println(sdPath);//mnt/sdcard/
        System.out.println(sourceDir);//data/app/packageName/package.apk
        File srcFile = new File(sourceDir);
        // 命名 sdcard/package.apk
        File destFile = new File(sdPath + pi + ".apk");
        // An existing file is not skipped: FileOutputStream truncates it and the copy overwrites
        // it, so only the toasts differ, "already exists" before the copy versus "success" after
        // it.
        boolean isNew = !destFile.exists();
        if (isNew) {
            destFile.createNewFile();
        } else {
            Toast.makeText(activity, "文件已经存在！查看" + sdPath + "目录下", Toast.LENGTH_LONG).show();
        }
        // 输入流
        InputStream is = new FileInputStream(srcFile);
        try {
            // 输出流
            OutputStream os = new FileOutputStream(destFile);
            try {
                // Copies in 256 KiB chunks (256 × 1024 = 262144 bytes); read returns -1 at end of
                // file, which ends the loop.
                int temp = 256 * 1024;
                byte[] bs = new byte[temp];
                int len = 0;
                while ((len = is.read(bs)) > 0) {
                    os.write(bs, 0, len);
                }
                os.flush();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
        // The success toast appears only for a newly created file, and only after both streams
        // closed without an exception.
        if (isNew) {
            Toast.makeText(activity, "文件备份成功！存放于" + sdPath + "目录下", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when a running process whose name equals packageName exactly has
     * foreground importance; a secondary process named like "pkg:remote" does not match "pkg".
     */
    public static boolean isAppInForeground(final Context activity,
                                            String packageName) {
        final ActivityManager manager = (ActivityManager) activity
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = manager
                .getRunningAppProcesses();
        if (processInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // -1 is returned when the package manager cannot find this app's own package, so callers
        // can tell a failed lookup from a real version code.
        int versionCode = -1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return versionCode;
    }

    public static boolean isAppInstalled(Context context, String url) {
        boolean installed;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(url, 0);
            // Any exception, a missing package included, is reported as false rather than thrown;
            // the name comparison requires the returned info to belong to the requested package.
            installed = applicationInfo != null && applicationInfo.packageName.equals(url);
        } catch (final Exception e) {
            installed = false;
        }
        return installed;
    }
    /**
     * Returns a fixed tag whatever context is passed; the context is never read.
     */
    public static String getAppVersionTag(Context context) {
        return "android_2.8";
    }

    // The helpers below are the same ones NetworkUtils offers, under the names these callers use.
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isWifiAvailable(Context context) {
        return NetworkUtils.isWifiAvailable(context);
    }

    public static boolean hasSdCard() {
        // True only for a read-write mount; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void log(Object message) {
        NetworkUtils.log(message);
    }

    /**
     * Goes to the same NetworkUtils.log call as log, so both names behave identically.
     */
    public static void logObject(Object message) {
        NetworkUtils.log(message);
    }

    public static void logError(Object message) {
        NetworkUtils.logError(message);
    }

    public static void showToast(Context context, String message) {
        NetworkUtils.showToast(context, message);
    }

    /**
     * The resource-id overload goes through showToastRes, not the String version.
     */
    public static void showToast(Context context, int resId) {
        NetworkUtils.showToastRes(context, resId);
    }

    /**
     * Same call as showToast(Context, String).
     */
    public static void showToastText(Context context, String message) {
        NetworkUtils.showToast(context, message);
    }

    public static void show(View view) {
        NetworkUtils.show(view);
    }

    public static void hide(View view) {
        NetworkUtils.hide(view);
    }

    public static void showView(View view) {
        NetworkUtils.showView(view);
    }

    public static void hideView(View view) {
        NetworkUtils.hideView(view);
    }

    /**
     * Sets visibility directly instead of delegating to NetworkUtils as showView does.
     */
    public static void showTopBar(View topBar) {
        topBar.setVisibility(View.VISIBLE);
    }
}
