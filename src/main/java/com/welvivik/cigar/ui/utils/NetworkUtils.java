package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small helpers used all over the app: network state, toasts, logging, showing and hiding views,
 * screen sizes, copying text and saving a picture.
 */
public class NetworkUtils {
    private static final String TAG = "cigar";

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The callers show "tip_load_wifi_failure" when this is false, the same message they show
     * for no network at all, so any connected network counts here.
     */
    public static boolean isWifiAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // True on a connected mobile (cellular) network, where videos are not played automatically.
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logMessage(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void printLog(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    // Shows a warning line for two seconds.
    public static void showWarning(final TextView warnView) {
        warnView.setVisibility(View.VISIBLE);
        warnView.postDelayed(new Runnable() {
            @Override
            public void run() {
                warnView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    // A bound account shows its icon in full colour.
    public static void setBoundState(ImageView icon) {
        icon.clearColorFilter();
        icon.setAlpha(1f);
    }

    // An unbound account shows its icon greyed out.
    public static void setUnboundState(ImageView icon) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        icon.setColorFilter(new ColorMatrixColorFilter(matrix));
        icon.setAlpha(0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getWindowWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The callers pass a TextView's text size, already in pixels; the emoji images get that size
     * as whole pixels.
     */
    public static int toPixelSize(Context context, float size) {
        return Math.round(size);
    }

    /**
     * Key sent with an SMS code request: the MD5 of the package name followed by the phone
     * number, so the server can tell requests from the app apart from others.
     */
    public static String getRequestKey(Context context, String mobile) {
        return Md5Utils.md5(context.getPackageName() + mobile);
    }

    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(activity, "已复制到剪贴板");
    }

    /**
     * Downloads the picture at url into the app's image folder on a background thread, has the
     * media scanner add it to the gallery, and tells the user where it went.
     */
    public static void saveImage(Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    File dir = StorageUtils.getImageDir(appContext);
                    dir.mkdirs();
                    final File file = new File(dir, "img_" + Md5Utils.md5(url) + ".jpg");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = null;
                    OutputStream out = null;
                    File partial = null;
                    try {
                        in = connection.getInputStream();
                        out = new FileOutputStream(file);
                        partial = file;
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        out = null;
                        partial = null;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                        connection.disconnect();
                        if (partial != null) {
                            partial.delete();
                        }
                    }
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
                    message = "图片已保存到" + file.getParent();
                } catch (Exception e) {
                    logError(e.getMessage());
                    message = "图片保存失败";
                }
                final String result = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(appContext, result);
                    }
                });
            }
        }).start();
    }
}
