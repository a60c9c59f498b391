package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.service.LoginService;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AppUpdateManager;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.StorageUtils;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * About: the installed version, check for updates (update.php through AppUpdateManager, not in
 * start mode, so "already newest" is toasted), clear the cache directory with its size shown,
 * the user agreement, and log out (shown only while signed in).
 */
public class SettingAboutActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.about_version)
    private TextView versionView;

    @ViewInject(R.id.about_cache_size)
    private TextView cacheSizeView;

    @ViewInject(R.id.about_logout)
    private Button logoutButton;

    private Context context;

    {
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        ViewUtils.inject(this);
        titleView.setText(R.string.setting_about_title);
        try {
            versionView.setText(getString(R.string.setting_about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
        showCacheSize();
        logoutButton.setVisibility(mApp.isLogin() ? View.VISIBLE : View.GONE);
    }

    private void showCacheSize() {
        try {
            cacheSizeView.setText(getString(R.string.setting_about_cache_size,
                    StorageUtils.getDirSize(StorageUtils.getCacheDir(context))));
        } catch (Exception e) {
            cacheSizeView.setText(getString(R.string.setting_about_cache_size, 0f));
        }
    }

    @OnClick(R.id.title_left)
    public void onFinish(View v) {
        finish();
    }

    @OnClick(R.id.about_check_update)
    public void onCheckUpdateClick(View v) {
        new AppUpdateManager(context, false, mApp.isLogin()).checkUpdate(context);
    }

    @OnClick(R.id.about_clear_cache)
    public void onClearCacheClick(View v) {
        StorageUtils.clearCache(context);
        showCacheSize();
        NetworkUtils.showToastRes(context, R.string.setting_about_cache_cleared);
    }

    @OnClick(R.id.about_user_agreement)
    public void onUserAgreementClick(View v) {
        ActivityNavigator.openUserAgreement(context);
    }

    @OnClick(R.id.share)
    public void onShareClick(View v) {
        ShareDialog.shareApp(this);
    }

    /**
     * After confirmation the stored user and token are dropped (which broadcasts the login state
     * change), the local message counts are reset, and the token refresh service is stopped.
     */
    @OnClick(R.id.about_logout)
    public void onLogoutClick(View v) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.builder();
        dialog.setMsg(getString(R.string.setting_about_logout_confirm));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mApp.getAccessTokenManager().clearUser();
                Prefs.MsgNotifyPrefs.resetAllCounts(context);
                stopService(new Intent(context, LoginService.class));
                NetworkUtils.showToastRes(context, R.string.setting_about_logout_done);
                finish();
            }
        });
        dialog.show();
    }
}
