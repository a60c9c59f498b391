/*
 * Shows download progress as a notification. The progress value is written by another component
 * into the static AppUpdateManager.downloadPercent. onStartCommand starts a self-reposting poll on
 * the main-thread handler, and each tick redraws the progress bar from that shared value. Once the
 * value reads 100 or more, the notification turns into a dismissable done message and the service
 * stops itself. onDestroy removes any tick still pending.
 */
package com.welvivik.cigar.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.welvivik.cigar.ui.utils.AppUpdateManager;
import com.yzl.ciger.R;

/**
 * Started (without extras) by AppUpdateManager's "download in background" button, which leaves
 * its DownloadApkTask running: the task keeps writing the APK and the shared static
 * AppUpdateManager.downloadPercent, and at the end checks the signer and starts the installer.
 * This service shows that progress as a notification and stops once it reaches 100%.
 */
public class DownloadAPKService extends Service {
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "download_apk";
    private static final long POLL_MILLIS = 500;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private final Handler handler = new Handler();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            int percent = AppUpdateManager.downloadPercent;
            // Reaching 100 ends the loop: setProgress(0, 0, false) removes the bar, the entry
            // stops being ongoing so it can be swiped away, and no further tick is posted.
            if (percent >= 100) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(getString(R.string.download_apk_done))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true);
                notificationManager.notify(NOTIFY_ID, builder.build());
                stopSelf();
                return;
            }
            // Example: a percent of 37 shows "37%" with the bar at 37 of 100. Reusing NOTIFY_ID
            // replaces the previous entry instead of adding another one.
            builder.setContentText(percent + "%").setProgress(100, percent, false);
            notificationManager.notify(NOTIFY_ID, builder.build());
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26; on older devices the builder's channel ID
        // has no effect.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_apk_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the half-second re-posts from alerting again, so only the first
        // post makes a sound or vibration.
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.download_apk_title))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing before posting keeps a single poll loop when the service is started again while
        // it is already running.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // If the system kills the service, it is not recreated; polling resumes only on an
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
