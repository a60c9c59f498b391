/*
 * Checks a server for a newer app version, offers an update dialog, downloads the new APK with a
 * progress dialog, and hands it to the package installer only if its signing certificates match
 * the installed app. The network callback in fetchUpdateInfo stores the version fields and posts a
 * message code to the handler, which runs on the looper of the thread that built the manager and
 * decides between the update dialog, a toast, or the delayed relate screen. Accepting the dialog
 * starts DownloadApkTask, whose onPostExecute calls installApk. The dialog is only shown from the
 * version-found message, which is sent after updateUrl, apkFileName and updateContent have been
 * set.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.StartImg;
import com.welvivik.cigar.service.DownloadAPKService;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.StartActivity;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {
    private static final int MSG_VERSION_FOUND = 0;
    private static final int MSG_NO_NEW_VERSION = 1;
    private static final int MSG_REQUEST_FAILED = 2;
    private static final int MSG_DOWNLOAD_FAILED = 3;
    private static final int MSG_INSTALL_APK = 4;
    private static final int MSG_SKIP_UPDATE = 5;
    private static final int MSG_GO_MAIN = 6;

    private Context context;
    /**
     * Starts at 1.0 and is overwritten by the server response; the handler compares only
     * versionName, not this value.
     */
    private double versionCode = 1.0;// 服务端返回的版本号
    /**
     * Held as a double so it can be compared numerically with the current version, e.g. 2.9 > 2.8.
     */
    private double versionName = 1.0; // 服务端返回的版本名称
    private String updateContent;
    private String updateUrl;
    private String apkFileName; // 更新的apk文件名字
    private File downloadDir; //下载的到的存放目录
    private ProgressBar progressBar;
    private TextView progressText;
    private boolean startMode;
    private StartImg startImg;
    private NotifyMsg.Relate relate;
    private HttpUtils httpUtils;
    private boolean loggedIn;

    /**
     * Static, so it is shared by all instances; it is written from the download task's worker
     * thread on every buffer read.
     */
    public static int downloadPercent;
    /**
     * Read when the delayed runnable in showRelateLater fires, so calling setShowRelate(false)
     * before the splash duration ends stops the relate screen from opening.
     */
    boolean showRelate = true;

    public AppUpdateManager(Context context, boolean startMode, boolean loggedIn){
        this.context = context;
        this.startMode = startMode;
        this.loggedIn = loggedIn;
        // Gives every response a cache expiry of 0 so each check reaches the server, and sets 2000
        // ms connect and read timeouts; a timeout arrives in onFailure and becomes
        // MSG_REQUEST_FAILED.
        if(httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.configTimeout(2000);
            httpUtils.configSoTimeout(2000);
        }
    }
    /**
     * Waits for the splash duration computed from startImg and then opens the relate screen.
     * Context must be a BaseActivity because its Gson instance is borrowed for that computation.
     */
    private  void showRelateLater(){
        Gson gson = ((BaseActivity)context).gson;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(showRelate) {
                    ActivityNavigator.openRelate(context, relate);
                }
            }
        }, StartImgLoader.getSplashDurationMillis(context, gson, startImg));
    }

    private void showUpdateDialog() {
        new AlertDialog(context).builder().setTitle(context.getString(R.string.checkNewVersionTitle))
                .setMsg(updateContent.replace("|", "\n")).setPositiveButton(context.getString(R.string.updateNow), new View.OnClickListener() {
            // 点击立刻更新
            @Override
            public void onClick(View v) {
                // With no usable APK directory, the download URL is opened in a browser instead of
                // downloading in-app.
                downloadDir = StorageUtils.getApkDir(context);
                if (downloadDir == null || !downloadDir.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(updateUrl));
                    context.startActivity(intent);
                    return;
                }
                new DownloadApkTask().execute(updateUrl);
            }
        }).setNegativeButton(context.getString(R.string.updateLater), new View.OnClickListener() {
            // 点击稍后更新
            @Override
            public void onClick(View v) {
                // Outside start mode, choosing "later" just closes the dialog.
                if (startMode) {
                    showRelateLater();
                }
            }
        }).show();
    }
    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * manager. The callbacks and the download task post their result codes here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_VERSION_FOUND:
                    // The current version is fixed at 2.8 here. A server versionName of 2.9 shows
                    // the dialog; 2.8 or lower counts as up to date.
                    double currentVersionName = Double.parseDouble("2.8");
                    NetworkUtils.log("currentVersionName"+currentVersionName);
                    NetworkUtils.log("versionName"+versionName);
                    if (versionName > currentVersionName) {
                        showUpdateDialog();
                    } else {
                        if (startMode) {
                            showRelateLater();
                        } else {
                            Toast.makeText(context, R.string.isNew, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Every failure or no-update code ends the same way: in start mode the app
                // continues to the relate screen; otherwise nothing is shown.
                case MSG_NO_NEW_VERSION:
                case MSG_REQUEST_FAILED:
                case MSG_DOWNLOAD_FAILED:
                case MSG_SKIP_UPDATE:
                    if (startMode) {
                        showRelateLater();
                    }
                    break;
                // Requires context to be a StartActivity, which is finished after MainActivity
                // starts. If the user is not logged in, an extra asks MainActivity to show login.
                case MSG_GO_MAIN:
                    if (loggedIn) {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    } else { //没登录的情况下,要求登录
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("showLogin",true);
                        context.startActivity(intent);
                    }
                    ((StartActivity) context).finish();
                    break;
            }

        }

    };

    public boolean getShowRelate() {
        return showRelate;
    }

    public StartImg getStartImg() {
        return startImg;
    }

    public void setStartImg(StartImg startImg) {
        this.startImg = startImg;
    }

    public void setShowRelate(boolean showRelate) {
        this.showRelate = showRelate;
    }

    public NotifyMsg.Relate getRelate() {
        return relate;
    }

    public void setRelate(NotifyMsg.Relate relate) {
        this.relate = relate;
    }

    public void checkUpdate(Context mContext) {
        fetchUpdateInfo(mContext, null, null);
    }

    /**
     * Stores startImg and relate for later use by showRelateLater, then requests update info with
     * the install channel and platform as query parameters.
     */
    public void fetchUpdateInfo(final Context context, StartImg startImg, NotifyMsg.Relate relate) {
        this.startImg = startImg;
        this.relate = relate;
        // 检测是否可以更新
        String url = "http://data.cigarapp.example/update/update.php";
        RequestParams params = new RequestParams();

        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses the channel from the application's meta-data when the package info was found, and
        // "web" otherwise.
        String channel = info != null ? info.metaData.getString("UMENG_CHANNEL") : "web";
        params.addQueryStringParameter("qudao", channel);
        params.addQueryStringParameter("from", "android");
        httpUtils.send(AppConstants.REQUEST_METHOD, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        NetworkUtils.log(jsonObject);
                        // A response without versionCode means there is no update. Missing
                        // versionName or the other keys throws JSONException and is reported as a
                        // request failure.
                        if (jsonObject.has("versionCode")) {
                            versionCode = jsonObject.getDouble("versionCode");
                            versionName = jsonObject.getDouble("versionName");
                            updateContent = jsonObject.getString("updatecontent");
                            updateUrl = jsonObject.getString("updateurl");
                            // Takes the text after the last slash. For example,
                            // ".../files/cigar_3.0.apk" gives "cigar_3.0.apk", and a URL ending in
                            // "/" gives an empty name, which falls back to "cigar.apk". A URL with
                            // no slash yields the whole URL.
                            apkFileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
                            if (apkFileName == null || "".equals(apkFileName) || apkFileName.length() == 0) {
                                apkFileName = "cigar.apk";
                            }
                            handler.sendEmptyMessage(MSG_VERSION_FOUND);
                        } else {
                            handler.sendEmptyMessage(MSG_NO_NEW_VERSION);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
            }
        });
    }

    /**
     * Only the ".apk" suffix of the passed file is checked. The path to install is rebuilt from
     * downloadDir and apkFileName by the same rule DownloadApkTask used to write it. After the
     * installer is launched, the process is killed so the install can replace the running app.
     */
    protected void installApk(File file, android.app.AlertDialog alertialog) {
        if (file != null) {
            if (file.toString().endsWith(".apk")) {
                File down = null;
                if (downloadDir != null && downloadDir.exists()) {
                    down = new File(downloadDir, apkFileName);
                } else {
                    down = new File(apkFileName);
                }
                if (!down.exists()) {
                    return;
                }
                // A package that fails the signature check is deleted, and nothing is installed.
                if (!hasMatchingSignature(down)) {
                    down.delete();
                    return;
                }
                // 安装apk
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(down), "application/vnd.android.package-archive");
                context.startActivity(intent);
                if (alertialog != null) {
                    alertialog.dismiss();
                }
                if (startMode) {
                    ((StartActivity) context).finish();
                }
                // 关掉整个应用
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                if (startMode) {
                    showRelateLater();
                }
                android.os.Message msg = new android.os.Message();
                msg.what = MSG_INSTALL_APK;
                handler.sendMessage(msg);
            }
        } else {
            if (startMode) {
                showRelateLater();
            }
            {
                android.os.Message msg = new android.os.Message();
                msg.what = MSG_INSTALL_APK;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Requires that the archive's package name equals this app's and that both sides report at
     * least one signature. The signatures are compared as sets, so order and duplicates are
     * ignored: installed {A} against an archive with {A, B} returns false.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread in onPreExecute, onProgressUpdate and onPostExecute, and on a worker
     * thread in doInBackground. It returns the written file, or null on failure.
     */
    class DownloadApkTask extends AsyncTask<String, Integer, File> {
        private android.app.AlertDialog progressDialog;
        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            File file = null;
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                response = client.execute(get);
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();
                is = entity.getContent();
                // An unknown content length (negative) is treated as a failed download, and file
                // stays null.
                if (length >= 0) {
                    // Writes into downloadDir when it exists, otherwise into a path relative to
                    // the process's working directory, matching the path installApk rebuilds.
                    if (AppUpdateManager.this.downloadDir != null && AppUpdateManager.this.downloadDir.exists()) {
                        file = new File(AppUpdateManager.this.downloadDir, apkFileName);
                    } else {
                        file = new File(apkFileName);
                    }
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int ch = -1;
                    int process = 0;
                    while ((ch = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, ch);
                        process += ch;
                        // Multiplies as long so the product cannot overflow int. For example,
                        // 512000 of 2048000 bytes gives 25. A zero length with body bytes would
                        // divide by zero, which lands in the catch as a failed download.
                        downloadPercent = (int) (process * 100L / length);
                        publishProgress(downloadPercent, process,
                                (int) length);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();

                } else {
                    Message msg2 = new Message();
                    msg2.what = MSG_DOWNLOAD_FAILED;
                    handler.sendMessage(msg2);
                }
            } catch (Exception e) {
                Message msg2 = new Message();
                msg2.what = MSG_DOWNLOAD_FAILED;
                handler.sendMessage(msg2);
                e.printStackTrace();
                return null;
            } finally {
                // Each stream is closed in its own try so that a failure closing one still closes
                // the other; the second close of the output stream after a normal finish has no
                // further effect.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignored) {
                }
                // Releases the client's connections, since a new DefaultHttpClient is created for
                // each download.
                client.getConnectionManager().shutdown();
            }

            return file;
        }

        @Override
        protected void onPreExecute() {
            View view = View.inflate(context, R.layout.vw_update_download, null);
            // These widgets are stored in outer fields that onProgressUpdate writes to, so they
            // must be inflated before any progress is published.
            progressText = (TextView) view.findViewById(R.id.progress_percent);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressText.setText("0%" + " " + " 0/0");
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.updateTitle));
            builder.setView(view);
            // Moves the download to DownloadAPKService and closes the dialog, but this task keeps
            // running.
            builder.setPositiveButton(R.string.backstageDownload,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            Intent startIntent = new Intent(
                                    context,
                                    DownloadAPKService.class);
                            context.startService(startIntent);
                            dialog.dismiss();
                        }

                    });
            progressDialog = builder.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values holds percent, bytes so far and total bytes, in the order passed to
            // publishProgress.
            progressText.setText(values[0]
                    + "%"
                    + "  "
                    + StringUtils.formatFileSize(values[1])
                    + "/"
                    + StringUtils.formatFileSize(values[2]));
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File result) {

            // installApk ends the process on success. The dismiss below is reached only when there
            // was no file, or when the file was missing or rejected by the signature check.
            if (result != null && result.exists()) {
                installApk(result, progressDialog);
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
