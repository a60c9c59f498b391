/*
 * Runs the splash screen. It hides the system bars, shows a start image with a skip countdown, and
 * hands navigation either to an AppUpdateManager when the network is up or to a delayed jump
 * otherwise. The image comes from StartImgLoader with a bundled drawable as fallback, and a fresh
 * one is fetched and saved to prefs. The relate target, taken first from the launching intent, is
 * passed on to launchFlow. canJump is cleared when the user taps the image or the skip button. The
 * screen also registers for XG push, stores the token, binds it when logged in, and on resume
 * saves the relate of a clicked notification.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.StartImg;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AppUpdateManager;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.ui.utils.StartImgLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    private LocationClient locationClient;
    private StartImg startImg;
    /**
     * Link target to open after the splash; a value from the intent takes priority over the
     * fetched one.
     */
    private NotifyMsg.Relate relate;

    @ViewInject(R.id.foucs_wrap)
    private ViewGroup focusWrap;

    @ViewInject(R.id.foucs_tab)
    private ViewPager focusPager;

    private Context context = this;
    private FragmentManager fragmentManager;
    private FragmentAdapter fragmentAdapter;

    Timer countdownTimer;

    /**
     * Becomes false once the user opens something from the image or skip button. It gates the
     * offline delayed jump and is fed to launchFlow.setShowRelate.
     */
    boolean canJump = true;
    boolean isFirstLaunch = false;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iniBar = false;
        super.onCreate(savedInstanceState);

        hideSystemUi();

        setContentView(R.layout.activity_start);
        ViewUtils.inject(this);


        // Parsed from the launching intent, so it wins over the relate later fetched with the
        // start image.
        if (relate == null) relate = StartImgLoader.parseRelateFromIntent(this);

        isFirstLaunch = Prefs.SettingPrefs.isFirstStart(context);
        isFirstLaunch= false;
        if (isFirstLaunch) {
            canJump = false;
            focusWrap.setVisibility(View.VISIBLE);
            // Any failure while building the three pages hides the pager area instead of crashing
            // the splash.
            try {
                StartScrollFragment fragment1 = StartScrollFragment.newInstance(0);
                fragments.add(fragment1);
                StartScrollFragment fragment2 = StartScrollFragment.newInstance(1);
                fragments.add(fragment2);
                StartScrollFragment fragment3 = StartScrollFragment.newInstance(2);
                fragments.add(fragment3);
                fragmentManager = getSupportFragmentManager();
                fragmentAdapter = new FragmentAdapter(fragmentManager, fragments);
                focusPager.setAdapter(fragmentAdapter);
                // The first-start flag is cleared only after the adapter is attached without
                // error.
                Prefs.SettingPrefs.saveFirstStart(context, false);
            } catch (Exception e) {
                focusWrap.setVisibility(View.GONE);
            }
        } else {
            focusWrap.setVisibility(View.GONE);
        }

        // Gives either an image or null; null leads to the bundled background with no countdown
        // and no click handling.
        startImg = StartImgLoader.getStartImgOrDefault(context, super.gson, startImg);

        if (startImg != null) {
            ImageView imageView = (ImageView) findViewById(R.id.start_img);
            final TextView countView = (TextView) findViewById(R.id.start_count);

            try {
                // Glide exceptions are swallowed, and ic_start_bg is shown when the URL cannot be
                // loaded.
                com.bumptech.glide.Glide.with(context)
                        .load(startImg.getImgUrl())
                        .centerCrop()
                        .crossFade()
                        .error(R.drawable.ic_start_bg)
                        .into(imageView);
            } catch (Exception e) {

            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        canJump = false;
                        // launchFlow is still null here if the network was down in onCreate, since
                        // that is the only place it is assigned.
                        if (launchFlow != null) launchFlow.setShowRelate(canJump);
                        ActivityNavigator.openNotifyRelate(context, startImg.getRelate());
                    } catch (Exception e) {

                    }
                }
            });

            countView.setVisibility(View.VISIBLE);
            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        canJump = false;
                        if (launchFlow != null) launchFlow.setShowRelate(false);
                        // Skip opens the next screen with a null relate, so no link target is
                        // followed.
                        ActivityNavigator.openNotifyRelate(context, (NotifyMsg.Relate) null);
                    } catch (Exception e) {

                    }
                }
            });
            int duration = StartImgLoader.getSplashDurationSeconds(context, super.gson, startImg);
            countView.setText(duration + " | 跳过");
            // The tag holds the remaining seconds as an Integer, which each tick reads back and
            // decrements.
            countView.setTag(duration);
            countdownTimer = new Timer();

            // Created on the main thread, so ticks sent from the Timer thread update the TextView
            // on the main thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        int time = (int) countView.getTag();
                        time--;
                        // Clamped at zero. For example, a duration of 3 shows 3, 2, 1, 0 and then
                        // stays at 0 until onDestroy cancels the timer. The countdown itself never
                        // navigates.
                        if (time <= 0) time = 0;
                        countView.setText(time + " | 跳过");
                        countView.setTag(time);
                    } catch (Exception e) {

                    }
                    super.handleMessage(msg);
                }

            };

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };

            // First tick after one second, then one every second, all on the Timer's background
            // thread.
            countdownTimer.schedule(timerTask, 1000, 1000);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.start_img);
            com.bumptech.glide.Glide.with(context)
                    .load(Integer.valueOf(R.drawable.ic_start_bg))
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.ic_start_bg)
                    .into(imageView);
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Runs only with a network. The fetched image is saved to prefs, and launchFlow
            // receives the new data only if it exists when the callback arrives.
            StartImgLoader.fetchStartImg(this, super.gson, new StartImgLoader.StartDataCallback() {
                @Override
                public void onSuccess(StartImg start, NotifyMsg.Relate notifyRelate) {
                    try {
                        startImg = start;
                        if (startImg != null) Prefs.SettingPrefs.saveStartImg(context, startImg);
                        // Keeps the intent relate if one was found; otherwise it takes the relate
                        // from the response.
                        relate = relate != null ? relate : notifyRelate;
                        if (launchFlow != null) {
                            launchFlow.setRelate(relate);
                            launchFlow.setStartImg(startImg);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void error(String message) {

                }
            });
        }
        // The new-user gift flag requires a login with an unexpired token.
        boolean showNewUserGift = mApp.isLogin() && !mApp.getAccessTokenManager().isExpired();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With a network, AppUpdateManager takes over the next step and is told whether the
            // relate may be shown.
            launchFlow = new AppUpdateManager(this, true, showNewUserGift);
            launchFlow.setShowRelate(canJump);
            launchFlow.fetchUpdateInfo(this, startImg, relate);
        } else {
            if (!isFirstLaunch) {
                // Offline, the jump waits the splash duration in milliseconds and is skipped if a
                // tap cleared canJump in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canJump) ActivityNavigator.openNotifyRelate(context, relate);
                    }
                }, StartImgLoader.getSplashDurationMillis(context, super.gson, startImg));
            }
        }


        XGPushConfig.enableDebug(this, true);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                NetworkUtils.log("XGPushManager.registerPush success");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                NetworkUtils.log("XGPushManager.registerPush onFail");
                NetworkUtils.log("XGPushManager.registerPush code:" + errCode);
                NetworkUtils.log("XGPushManager.registerPush message:" + msg);
            }
        });
        String xgToken = XGPushConfig.getToken(this);
        // The token is stored on the app before bindPush runs, and the bind result is ignored.
        mApp.storeXingeToken(xgToken);
        if (mApp.isLogin()) {
            AccountApi.bindPush(this, new AccountApi.ResultCallback() {
                @Override
                public void error(String message) {

                }

                @Override
                public void success(String message) {

                }
            });
        }
    }


    /**
     * Assigned only in onCreate when the network is available, so every use checks it for null.
     */
    AppUpdateManager launchFlow;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops the Timer thread, so no ticks are posted after the activity is
            // gone.
            if (countdownTimer != null) countdownTimer.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null result carries custom content, which is parsed as JSON into a Relate and
        // saved in prefs; a parse error is only logged.
        XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(this);
        if (clickedResult != null) {
            String customConent = clickedResult.getCustomContent();
            try {
                JSONObject extrasJO = new JSONObject(customConent);
                NotifyMsg.Relate relate = NotifyMsg.Relate.getRelateFromJSONObject(gson, extrasJO);
                Prefs.SettingPrefs.saveMsgRelate(context, relate);
            } catch (JSONException e) {
                NetworkUtils.log(e.getMessage());
            }
            NetworkUtils.log(customConent);
        }
    }

    @Override
    protected void onStop() {
        if (locationClient != null) locationClient.stop();
        super.onStop();
    }

    private void configLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //可选，设置定位模式，Battery_Saving：低功耗

        option.setCoorType("gcj02");
        //可选，设置返回经纬度坐标类型，gcj02：国测局坐标

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，0 代表单次定位

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);
        //可选，设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(true);

        option.setEnableSimulateGps(false);

        option.setIsNeedLocationDescribe(true);
        //可选，是否需要位置描述信息

        option.setIsNeedLocationPoiList(true);
        //可选，是否需要POI结果

        locationClient.setLocOption(option);
    }


    protected void hideSystemUi() {
        // Between Honeycomb (exclusive) and KitKat the bars are hidden but return on interaction.
        // From KitKat on, immersive sticky keeps them hidden and shows them only briefly after a
        // swipe. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            );
        }
    }

}
