/*
 * Builds the about and settings screen in onCreate: the version from the package manager, the
 * cache size, the logout button's visibility and, for a signed-in user, a group of option check
 * boxes. Each box's tag links it to a User field. switchValue reads that field to set the box, and
 * onSwitchClick sends the new value, then writes it back to the user and saves it, or undoes the
 * tick on error. The clear-cache and logout handlers refresh the size label or end the session.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.service.LoginService;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AppUpdateManager;
import com.welvivik.cigar.ui.utils.MessageApi;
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

    @ViewInject(R.id.about_switches)
    private ViewGroup switchesView;

    private Context context;

    {
        // Set in an instance initializer, before onCreate runs, so the click handlers and
        // callbacks always have this activity as their Context.
        context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        ViewUtils.inject(this);
        titleView.setText(R.string.setting_about_title);
        // Looks up the app's own package; on NameNotFoundException the version label keeps
        // whatever the layout set.
        try {
            versionView.setText(getString(R.string.setting_about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
        showCacheSize();
        logoutButton.setVisibility(mApp.isLogin() ? View.VISIBLE : View.GONE);
        showSwitches();
    }

    /**
     * The signed-in user's message options (each box's tag is its msgSet key; receiveMsg also
     * turns push on this device on or off) and "find me by my phone number".
     */
    private void showSwitches() {
        User user = mApp.getCurrentUser();
        // The group shows only with a login and a user object; with a null user the boxes get no
        // listeners at all.
        switchesView.setVisibility(mApp.isLogin() && user != null ? View.VISIBLE : View.GONE);
        if (user == null) {
            return;
        }
        for (int i = 0; i < switchesView.getChildCount(); i++) {
            // Only direct CheckBox children are wired; labels and other views in the group are
            // skipped.
            if (switchesView.getChildAt(i) instanceof CheckBox) {
                final CheckBox box = (CheckBox) switchesView.getChildAt(i);
                // The stored values are ints where 1 means on; any other value leaves the box
                // unchecked.
                box.setChecked(switchValue(user, (String) box.getTag()) == 1);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwitchClick(box);
                    }
                });
            }
        }
    }

    /**
     * Maps a box tag to the User field it mirrors. Any tag other than the five named here,
     * phone_find included, reads getPhone_find.
     */
    private static int switchValue(User user, String key) {
        switch (key) {
            case "receiveMsg": return user.getReceiveMsg();
            case "comment": return user.getComment();
            case "chat": return user.getChat();
            case "praise": return user.getPraise();
            case "follow": return user.getFollow();
            default: return user.getPhone_find();
        }
    }

    /** Sends the box's new state; the stored user follows on success, the box turns back on failure. */
    private void onSwitchClick(final CheckBox box) {
        final String key = (String) box.getTag();
        // The click has already toggled the box, so val is the new state: ticking an unchecked box
        // gives 1.
        final int val = box.isChecked() ? 1 : 0;
        MessageApi.ResultCallback callback = new MessageApi.ResultCallback() {
            @Override
            public void success(String message) {
                // The current user is read again on success; the switch below must list the same
                // keys as switchValue, or a box and its field drift apart.
                User user = mApp.getCurrentUser();
                if (user == null) {
                    return;
                }
                switch (key) {
                    case "receiveMsg":
                        user.setReceiveMsg(val);
                        // receiveMsg also stores the local push preference, so the device follows
                        // the server flag.
                        Prefs.SettingPrefs.setMessagePush(context, val == 1);
                        break;
                    case "comment": user.setComment(val); break;
                    case "chat": user.setChat(val); break;
                    case "praise": user.setPraise(val); break;
                    case "follow": user.setFollow(val); break;
                    default: user.setPhone_find(val); break;
                }
                // Persisting the edited user means showSwitches shows the new value the next time
                // it reads the user.
                mApp.getAccessTokenManager().saveUser(user, false);
            }

            @Override
            public void error(String message) {
                // Because val is the new state, val != 1 restores the state before the click; for
                // example, val 1 sets the box back to unchecked.
                box.setChecked(val != 1);
                // A null or empty server message falls back to the generic unknown-error text.
                NetworkUtils.showToast(context, message == null || message.isEmpty() ? getString(R.string.error_unknown) : message);
            }
        };
        // phone_find goes through its own call; every other tag is sent as a message option key
        // with the value 0 or 1.
        if ("phone_find".equals(key)) {
            MessageApi.setPhoneFindEnabled(context, val, callback);
        } else {
            MessageApi.setMessageOption(context, key, val, callback);
        }
    }

    private void showCacheSize() {
        // Any failure while measuring the cache directory shows a size of 0 instead of breaking
        // onCreate or the clear action.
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
        // The login state is read at click time and handed to the update manager.
        new AppUpdateManager(context, false, mApp.isLogin()).checkUpdate(context);
    }

    @OnClick(R.id.about_clear_cache)
    public void onClearCacheClick(View v) {
        StorageUtils.clearCache(context);
        // The size is read again right after clearCache returns, so the label reflects the cleared
        // directory.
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
                // The dialog is dismissed before finish(), so its window is not left attached to a
                // finishing activity.
                dialog.dismiss();
                mApp.getAccessTokenManager().clearUser();
                Prefs.MsgNotifyPrefs.resetAllCounts(context);
                // stopService does nothing harmful if the service is not running; it just returns
                // false.
                stopService(new Intent(context, LoginService.class));
                NetworkUtils.showToastRes(context, R.string.setting_about_logout_done);
                finish();
            }
        });
        dialog.show();
    }
}
