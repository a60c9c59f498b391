/*
 * Shows the daily sign-in screen. init puts up a loading view and requests home data, and initView
 * then rebuilds a seven-day streak row, a row of three boxes and the tips text from the shared
 * signData field. If the user has not yet signed in, each box gets a BoxClickListener. Its
 * BoxSignCallback replaces signData, opens the box and calls showSuccessTip, and closing that tip
 * reruns initView so both rows reflect the new data. A failed load or null data shows a failure
 * message in the container.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.SignData;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignActivity extends BaseActivity {

    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadContainer;
    @ViewInject(R.id.titlebar)
    private View titleBar;
    @ViewInject(R.id.sign_day_wrap)
    private ViewGroup dayWrap;
    @ViewInject(R.id.status_txt)
    private TextView statusText;
    @ViewInject(R.id.box)
    private ViewGroup boxWrap;
    @ViewInject(R.id.tip_txt)
    private TextView tipText;
    @ViewInject(R.id.success_tip_box)
    private View successTipBox;
    @ViewInject(R.id.success_txt)
    private TextView successText;

    @ViewInject(R.id.success_tip_box_close)
    private View successTipClose;
    /**
     * Set by the home load and by BoxSignCallback, and read by every view builder, which all
     * assume it is non-null.
     */
    SignData signData;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign);
        ViewUtils.inject(this);
        init();
    }

    /**
     * Rebuilds the three boxes from scratch; removeAllViews runs first, so repeated calls do not
     * stack items.
     */
    public void iniBoxView() {
        boxWrap.removeAllViews();
        List<Integer> tipOrders = new ArrayList<>();
        tipOrders.add(1);
        tipOrders.add(2);
        tipOrders.add(3);
        // A random permutation of 1 to 3, so each of the three tip images is used once per build
        // in random order and the default case is never reached.
        Collections.shuffle(tipOrders);

        for (int i = 1; i < 4; i++) {
            ViewGroup boxItem = (ViewGroup) getLayoutInflater().inflate(R.layout.item_sign_box, null);
            ImageView box = (ImageView) boxItem.findViewWithTag("box");
            ImageView tip = (ImageView) boxItem.findViewWithTag("tip");

            switch (tipOrders.get(i - 1)) {
                case 1:
                    tip.setBackground(context.getResources().getDrawable(R.drawable.ic_sign_box_tip1));
                    break;
                case 2:
                    tip.setBackground(context.getResources().getDrawable(R.drawable.ic_sign_box_tip2));
                    break;
                case 3:
                    tip.setBackground(context.getResources().getDrawable(R.drawable.ic_sign_box_tip3));
                    break;
                default:
                    break;
            }
            // Once signed in, only the box whose position equals click_focus shows open, all tips
            // are hidden and no box is clickable; for example, click_focus 2 opens the middle box.
            if (signData.getIsSignin() == 1) {
                if (signData.getClick_focus() == i) {
                    box.setBackground(context.getResources().getDrawable(R.drawable.ic_sign_box_open));
                }
                tip.setVisibility(View.GONE);
            } else {
                // The listener sits on the whole item, so tapping anywhere on it submits position
                // i.
                boxItem.setOnClickListener(new BoxClickListener(this,i, box, tip));
            }

            boxWrap.addView(boxItem);
            // A zero-width, weight-1 spacer goes between items (two for three boxes) and splits
            // the leftover width evenly. Its params are read after addView, which assigns default
            // params, and the cast requires boxWrap to be a LinearLayout.
            if (i < 3) {
                View spaceView = new View(context);
                boxWrap.addView(spaceView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.weight = 1;
                params.width = 0;
            }
        }

    }

    /**
     * Day n is checked when n is at most signinLevel, and only day signinLevel shows the +integral
     * prize. For example, level 3 checks days 1 to 3 and labels day 3, while level 0 checks none
     * and shows no prize.
     */
    public void iniDayView() {
        dayWrap.removeAllViews();
        for (int i = 1; i < 8; i++) {
            ViewGroup dayItem = (ViewGroup) getLayoutInflater().inflate(R.layout.item_sign_day, null);
            CheckBox check = (CheckBox) dayItem.findViewWithTag("check");
            TextView number = (TextView) dayItem.findViewWithTag("no");
            TextView prize = (TextView) dayItem.findViewWithTag("tip");
            number.setText(String.valueOf(i));

            if (i <= signData.getSigninLevel()) {
                check.setChecked(true);
            }

            if (i == signData.getSigninLevel()) {
                prize.setVisibility(View.VISIBLE);
                prize.setText("+" + signData.getLastIntegral() + "\n积分");
            }

            dayWrap.addView(dayItem);
            // Six spacers separate the seven days, sized the same way as the box spacers.
            if (i != 7) {
                View spaceView = new View(context);
                dayWrap.addView(spaceView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.weight = 1;
                params.width = 0;
            }
        }
        statusText.setText("已连续签到" + signData.getForDays() + "天 累计获得" + signData.getForDaysIntegral() + "积分");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.back_bt, R.id.title_left})
    public void onFinish(View v) {
        finish();
    }

    @OnClick(R.id.success_tip_box_close)
    public void onTipBoxFinish(View v) {
        successTipBox.setVisibility(View.GONE);
        // Rebuilds from the signData stored by the sign-in callback, so the boxes become
        // non-clickable if getIsSignin is now 1.
        initView();
    }

    final void showSuccessTip() {
        successTipBox.setVisibility(View.VISIBLE);
        successText.setText("+" + signData.getLastIntegral() + "积分");
    }

    public void init() {
        // The title bar shows while loading, and initView hides it once data arrives.
        titleBar.setVisibility(View.VISIBLE);
        loadContainer.showLoadingView();
        CigarApi.SignApi.loadHome((Activity) context, new CigarApi.SignCallback() {
            @Override
            public void onSignData(SignData data) {
                signData = data;
                initView();
            }

            @Override
            public void error(String message) {
                loadContainer.showFailed(message);
            }
        });
    }

    public void initView() {
        // Null data shows the unknown-error message instead of reaching the builders, which would
        // dereference it.
        if (signData != null) {
            loadContainer.showLoadingOverlay();
            titleBar.setVisibility(View.GONE);

            iniDayView();
            iniBoxView();
            tipText.setText(signData.getTips());
        } else {
            loadContainer.showFailed(getResources().getString(R.string.error_unknown));
        }
    }

}
