/*
 * Checks whether the user may publish a post or a cigar entry before opening the matching editor.
 * onCreate reads the type from the intent and init() fetches the verification data for it.
 * initView() either forwards at once to PublishPostActivity or PublishCigarActivity and closes
 * itself, or lays out a checklist of the unmet requirements. Once data has loaded, onResume
 * fetches again, so changes made on the binding screen show up on return.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.PublishVerify;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class PublishVerifyActivity extends BaseActivity {
    @ViewInject(R.id.title_title)
    private TextView titleText;
    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;
    @ViewInject(R.id.gap_txt)
    private TextView gapText;
    @ViewInject(R.id.level)
    private View levelView;
    @ViewInject(R.id.level_txt)
    private TextView levelText;
    @ViewInject(R.id.level_ic)
    private View levelIcon;
    @ViewInject(R.id.btn_update)
    private TextView updateButton;
    @ViewInject(R.id.phone)
    private View phoneView;
    @ViewInject(R.id.phone_txt)
    private TextView phoneText;
    @ViewInject(R.id.weixin)
    private View weixinView;
    @ViewInject(R.id.weixin_txt)
    private TextView weixinText;
    @ViewInject(R.id.status_txt)
    private TextView statusText;
    @ViewInject(R.id.count_all_txt)
    private TextView countAllText;
    @ViewInject(R.id.count_txt)
    private TextView countText;
    @ViewInject(R.id.tip)
    private TextView tipText;

    /**
     * Intent key for the publish type; a missing value reads as -1, which initView reports as an
     * unknown error.
     */
    public static final String EXTRA_TYPE = "extraType";
    /**
     * Type values are sent to the server with the fetch request and choose the editor to open;
     * only 1 and 3 are handled.
     */
    public static final int TYPE_POST = 1;
    public static final int TYPE_CIGAR = 3;
    int publishType;
    /**
     * Last fetched verification data; null until the first fetch succeeds, and onResume only
     * refetches once it is set.
     */
    PublishVerify publishVerify;
    private Context context = this;


    /**
     * Fills each requirement row with a pass text in green or a to-do text in orange, using the
     * fetched limits and the user's own info.
     */
    public void iniArcView() {
        loadableContainer.showLoadingOverlay();

        titleText.setText("发社区");
        // A time limit of 0 means no wait is left; any other value is shown as a formatted
        // remaining duration.
        if (publishVerify.getTimeLimit() == 0) {
            gapText.setText("通过");
            gapText.setTextColor(getResources().getColor(R.color.color_9dcc64));
        } else {
            gapText.setText("剩余" + DateTimeUtils.formatDuration(publishVerify.getTimeLimit()));
            gapText.setTextColor(getResources().getColor(R.color.color_e66236));
        }

        // A minimum level of 0 hides the level row, yet its text and pass state are still filled
        // in.
        if (publishVerify.getSendMinLevel() == 0) {
            levelView.setVisibility(View.GONE);
        }
        levelText.setText("用户等级" + publishVerify.getSendMinLevel() + "级");
        // Passes when the user's VIP level is at least the minimum. Example: level 3 against a
        // minimum of 2 shows the pass text.
        if (publishVerify.getMyUserInfo().getVip_level() >= publishVerify.getSendMinLevel()) {
            updateButton.setText("通过");
            updateButton.setTextColor(getResources().getColor(R.color.color_9dcc64));
            levelIcon.setVisibility(View.GONE);
        } else {
            updateButton.setText("去升级");
            levelIcon.setVisibility(View.VISIBLE);
            updateButton.setTextColor(getResources().getColor(R.color.color_e66236));
        }

        // The phone row appears only when the server requires a phone; a non-empty phone number
        // counts as bound.
        if (publishVerify.getSendNeedPhone() > 0) {
            phoneView.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(publishVerify.getMyUserInfo().getPhone())) {
                phoneText.setText("已绑定");
                phoneText.setTextColor(getResources().getColor(R.color.color_9dcc64));
            } else {
                phoneText.setText("去绑定");
                // The bind screen gets the user's id, current bindings and phone number; the
                // refetch in onResume then updates this row.
                phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SettingBindActivity.class);
                        intent.putExtra("id", publishVerify.getMyUserInfo().getId());
                        intent.putExtra("bindQq", publishVerify.getMyUserInfo().getBindQq());
                        intent.putExtra("bindWeibo", publishVerify.getMyUserInfo().getBindWeibo());
                        intent.putExtra("bindWx", publishVerify.getMyUserInfo().getBindWeixin());
                        intent.putExtra("phone", publishVerify.getMyUserInfo().getPhone());
                        startActivity(intent);
                    }
                });
                phoneText.setTextColor(getResources().getColor(R.color.color_e66236));
            }
        } else {
            phoneView.setVisibility(View.GONE);
        }

        // Same pattern as the phone row, with a positive bind flag counting as bound.
        if (publishVerify.getSendNeedWeixin() > 0) {
            weixinView.setVisibility(View.VISIBLE);
            if (publishVerify.getMyUserInfo().getBindWeixin() > 0) {
                weixinText.setText("已绑定");
                weixinText.setTextColor(getResources().getColor(R.color.color_9dcc64));
            } else {
                weixinText.setText("去绑定");
                weixinText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SettingBindActivity.class);
                        intent.putExtra("id", publishVerify.getMyUserInfo().getId());
                        intent.putExtra("bindQq", publishVerify.getMyUserInfo().getBindQq());
                        intent.putExtra("bindWeibo", publishVerify.getMyUserInfo().getBindWeibo());
                        intent.putExtra("bindWx", publishVerify.getMyUserInfo().getBindWeixin());
                        intent.putExtra("phone", publishVerify.getMyUserInfo().getPhone());
                        startActivity(intent);
                    }
                });
                weixinText.setTextColor(getResources().getColor(R.color.color_e66236));
            }
        } else {
            weixinView.setVisibility(View.GONE);
        }

        // A lock value of 0 passes; any other value shows the banned state.
        if (publishVerify.getMyUserInfo().getUserlock() == 0) {
            statusText.setText("通过");
            statusText.setTextColor(getResources().getColor(R.color.color_9dcc64));
        } else {
            statusText.setText("封禁");
            statusText.setTextColor(getResources().getColor(R.color.color_e66236));
        }

        countAllText.setText("今日可发" + publishVerify.getCanSendNum() + "贴");
        countText.setText("剩余" + publishVerify.getSurplusSendNum() + "贴");
        // The remaining count is green while above 0 and orange at 0 or below.
        if (publishVerify.getSurplusSendNum() > 0) {
            countText.setTextColor(getResources().getColor(R.color.color_9dcc64));
        } else {
            countText.setTextColor(getResources().getColor(R.color.color_e66236));
        }
        tipText.setText(publishVerify.getSendRule());
    }

    /**
     * Reuses the post layout and then replaces its title, so the title must be set after
     * iniArcView.
     */
    public void iniCigarView() {
        iniArcView();
        titleText.setText("发布百科");
    }

    /**
     * Shows the loading view and fetches the data; the retry handler runs init() again, and a
     * failed fetch shows the server's error message.
     */
    public void init() {
        loadableContainer.showLoadingView();
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });
        CigarApi3.PublishVerifyApi.fetchPublishVerify((Activity) context, publishType, new CigarApi3.PublishVerifyCallback() {
            @Override
            public void onResult(PublishVerify data) {
                publishVerify = data;
                initView();
            }

            @Override
            public void error(String errMsg) {
                loadableContainer.showFailed(errMsg);
            }
        });
    }

    public void initView() {
        // A fetch with no data, or a type missing from the intent, ends in the generic error.
        if (publishVerify == null || publishType == -1) {
            loadableContainer.showFailed(getResources().getString(R.string.error_unknown));
            return;
        }
        switch (publishType) {
            case TYPE_POST:
                // A non-zero canAdd means every requirement is met: the editor opens and this
                // screen closes, so the checklist is never drawn.
                if (publishVerify.getCanAdd() != 0) {
                    Intent intent = new Intent(context, PublishPostActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    iniArcView();
                }
                break;
            case TYPE_CIGAR:
                if (publishVerify.getCanAdd() != 0) {
                    Intent intent = new Intent(context, PublishCigarActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    iniCigarView();
                }
                break;
            // Types other than 1 and 3, such as 2, also end in the generic error.
            default:
                loadableContainer.showFailed(getResources().getString(R.string.error_unknown));
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, because onCreate already started the fetch.
        if (publishVerify != null) {
            init();
        }
    }

    @OnClick(R.id.title_close)
    public void onClose(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_verify);

        // Views have to be injected before init() uses loadableContainer.
        ViewUtils.inject(this);
        publishType = getIntent().getIntExtra(EXTRA_TYPE, -1);

        init();
    }
}
