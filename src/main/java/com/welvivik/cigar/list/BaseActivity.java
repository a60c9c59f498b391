/*
 * Base activity that, on creation, optionally styles the status bar through ImmersionBar, then
 * picks up the shared application object and its Gson, and reports pause and resume to
 * MobclickAgent. Other objects hook in by registering finish listeners, which all run in
 * onDestroy, and a single activity-result listener, which receives each onActivityResult after the
 * framework call.
 */
package com.welvivik.cigar.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
    protected BaseApplication mApp;
    public Gson gson;
    /**
     * Listeners run in insertion order in onDestroy; a listener added twice runs twice.
     */
    private ArrayList<OnFinishListener> mOnFinishLiteners = new ArrayList<OnFinishListener>();
    protected HttpHandler httpHandler;
    /**
     * Only one result listener is held: setting a new one replaces the old, and null turns
     * forwarding off.
     */
    private OnActivityResultListener mOnActivityResultLitener;

    /**
     * Read in onCreate, so a subclass sets it false before calling super.onCreate to skip status
     * bar styling.
     */
    protected boolean iniBar = true;

    public interface OnFinishListener {
        public void onFinish();
    }

    public interface OnActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addOnFinishLitener(OnFinishListener m) {
        mOnFinishLiteners.add(m);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnActivityResultLitener != null) {
            mOnActivityResultLitener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.log("iniBar:" + iniBar);
        if (iniBar) {
            try {
                // Where dark status bar icons are supported the bar is white with dark font;
                // otherwise it is black at 0.3 alpha. Any exception from the setup is swallowed so
                // creation carries on.
                if (ImmersionBar.isSupportStatusBarDarkFont()) {
                    ImmersionBar.with(this)
                            .fitsSystemWindows(true)
                            .statusBarDarkFont(true)
                            .keyboardEnable(true)
                            .statusBarColor(android.R.color.white)
                            .init();
                } else {
                    ImmersionBar.with(this)
                            .fitsSystemWindows(true)
                            .statusBarAlpha(0.3f)
                            .keyboardEnable(true)
                            .statusBarColor(android.R.color.black)
                            .init();
                }
            } catch (Exception exx) {
            }
        }
        // Assigned after the bar setup, so subclasses can use mApp and gson only once
        // super.onCreate has returned.
        mApp = (BaseApplication) getApplication();
        gson = mApp.gson;
    }

    @Override
    protected void onDestroy() {
        // Each listener gets its own try block, so one that throws does not stop the rest; all of
        // them run before super.onDestroy.
        for (OnFinishListener mOnFinishListener : mOnFinishLiteners) {
            try {
                mOnFinishListener.onFinish();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
        try {
            ImmersionBar.with(this).destroy();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so each visible period of the activity is reported
        // to MobclickAgent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void setOnActivityResultLitener(OnActivityResultListener mOnActivityResultLitener) {
        this.mOnActivityResultLitener = mOnActivityResultLitener;
    }
}
