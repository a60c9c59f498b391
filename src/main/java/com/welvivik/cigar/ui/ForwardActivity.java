/*
 * Lets a signed-in user repost the Article passed in the launching Intent under the "post" extra,
 * with their own text, emoji and @mentions. onCreate injects the views and reads the article.
 * initContent then fills a preview of the article's title, mention-styled body and thumbnail, and
 * adds a text watcher that greys or colours the send button as the input empties or fills. The @
 * button goes to AtContactActivity with request code 8, and onActivityResult appends the picked
 * name as a coloured span. The send button runs submitForward, which posts the text with the
 * article id and moves one reused TipDialog from loading to success or failure.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.AppState;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.utils.EmojiHelper;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.ClickableMovementMethod;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.keyboard.EmoticonsKeyBoardBar;
import com.keyboard.utils.Utils;
import com.keyboard.view.EmoticonsEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardActivity extends BaseActivity {

    @ViewInject(R.id.left) private TextView leftButton;
    @ViewInject(R.id.right) private TextView rightButton;
    /**
     * Holds the repost text. keyboardBar is bound to it in initContent so emoji picks are inserted
     * here, and its trimmed text becomes both the title and the content of the request.
     */
    @ViewInject(R.id.et_content) private EmoticonsEditText contentEdit;
    @ViewInject(R.id.btn_face) private ImageButton faceButton;
    @ViewInject(R.id.btn_at) private ImageButton atButton;
    @ViewInject(R.id.forwardView) private LinearLayout forwardLayout;
    @ViewInject(R.id.pic) private ImageView picImage;
    @ViewInject(R.id.name) private TextView nameView;
    @ViewInject(R.id.content) private TextView contentView;
    @ViewInject(R.id.emoticonsKeyBoardBar) private EmoticonsKeyBoardBar keyboardBar;

    /**
     * Set to this activity in onCreate so anonymous listeners and Glide can reach it.
     */
    private Context context;
    private Article article;
    /**
     * Created lazily by the first submitForward and kept for the life of the activity, so a resend
     * reuses it and every callback updates the same dialog.
     */
    private TipDialog loadingDialog;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_forward);
        // Must follow setContentView: injection resolves the @ViewInject fields and @OnClick
        // bindings against the inflated layout, and those fields are null before it.
        ViewUtils.inject(this);
        context = this;
        // May be null when the extra is missing; initContent then skips the preview and
        // submitForward returns at once.
        article = (Article) getIntent().getSerializableExtra("post");

        // Builds the emoji database only when Utils reports it is not yet initialised, before
        // initContent asks EmojiHelper for the emoji panel.
        if (!Utils.isInitDb(this)) EmojiHelper.initEmojiDatabase(getApplicationContext());

        initContent();
    }

    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    };

    private void initContent() {
        // The panel builder is set first and the edit text is bound after it, so the bar has both
        // its panel and a target for inserted emoji.
        keyboardBar.setBuilder(EmojiHelper.buildEmojiPanel(this));
        keyboardBar.setEditText(contentEdit);

        if (article != null) {
            nameView.setText(article.getTitle());
            // The body goes through SpanUtils.buildMentionText with the view's current text size.
            // The movement method set next decides how touches on that spanned text are handled.
            contentView.setText(SpanUtils.buildMentionText(this, article.getContent_body(), true,
                    contentView.getTextSize()));
            contentView.setMovementMethod(ClickableMovementMethod.getInstance());

            article.getImglist();

            // The thumbnail is loaded only for a non-empty litpic URL; otherwise picImage keeps
            // its layout default.
            if (!TextUtils.isEmpty(article.getLitpic())) {
                Glide.with(context).load(article.getLitpic()).into(picImage);
            }

            forwardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Changes only the colour: grey when empty, green otherwise. The button stays
            // clickable either way, and whitespace-only text turns it green but is still refused
            // by the trimmed check in submitForward.
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    rightButton.setTextColor(getResources().getColor(R.color.color_AAAAAA));
                } else {
                    rightButton.setTextColor(getResources().getColor(R.color.color_9dcc64));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used, so cancelling the contact picker leaves the text
        // unchanged. Case 8 matches the request code sent from the @ button.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    // 返回@朋友界面返回
                    String atName = data.getStringExtra("at_name");
                    if (!TextUtils.isEmpty(atName)){
                        // Picking "abc" appends "@abc ", which is 5 characters. The colour span
                        // covers all 5, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right after
                        // the trailing space from taking the mention colour.
                        String atMentionText = "@" + atName + " ";
                        SpannableString spanMentionText = new SpannableString(atMentionText);
                        spanMentionText.setSpan(new ForegroundColorSpan(getResources().
                                        getColor(R.color.color_9e987b)),
                                0, atMentionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEdit.append(spanMentionText);
                    }
                    break;
            }
        }
    }

    @OnClick({R.id.left, R.id.btn_at, R.id.btn_face, R.id.right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                // 取消
                finish();
                break;
            case R.id.btn_at:
                // 点击@
                Intent intent = new Intent(context, AtContactActivity.class);
                startActivityForResult(intent, 8);
                break;
            case R.id.btn_face:
                // The icon follows the bar's visibility at click time. A hidden bar is shown and
                // the button turns into a keyboard icon. Otherwise show is still called, the soft
                // keyboard opens on contentEdit and the face icon returns.
                if(keyboardBar.getVisibility() == View.GONE) {
                    keyboardBar.show();
                    faceButton.setImageResource(R.drawable.ic_keyboard); //更换背景为键盘
                } else {
                    keyboardBar.show();
                    Utils.openSoftKeyboard(contentEdit);
                    faceButton.setImageResource(R.drawable.ic_face); //更换背景为表情
                }
                break;
            case R.id.right:
                submitForward();
                break;
        }
    }

    /**
     * Checks run in this order: article present, user logged in, trimmed text non-empty. Each
     * failing check returns before any dialog or request, and after logging in the user must tap
     * send again.
     */
    private void submitForward() {
        if (article == null)
            return;

        if (!mApp.isLogin()){
            // not logged in, do popup login
            LoginHelper.openLogin(ForwardActivity.this);
            return;
        }

        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            NetworkUtils.showToast(getApplicationContext(), "请填写内容");
            return;
        }

        if (loadingDialog == null) {
            loadingDialog =  new TipDialog(ForwardActivity.this);
        }

        // 显示发布转发提示
        loadingDialog.setIconResource(R.drawable.rotate_loading_white);
        loadingDialog.getText().setText("正在转发...");
        // Auto-dismiss is off so the loading state stays on screen until one of the callbacks
        // below replaces its icon and text.
        loadingDialog.setAutoDismiss(false);
        loadingDialog.show();

        // The title is the first 10 chars of the trimmed content. For example, "Great cigar
        // tonight" (19 chars) is sent as "Great ciga", and text of 10 chars or fewer is sent
        // whole.
        String title = content;
        if (title.length() > 10) {
            title = title.substring(0, 10);
        }
        // Every field is added as a query-string parameter on a POST. The token is added only when
        // the token manager holds one, and retid carries the reposted article's id.
        RequestParams p = new RequestParams();
        p.addQueryStringParameter("only_me", "0");
        p.addQueryStringParameter("title", title);
        p.addQueryStringParameter("content", content);
        p.addQueryStringParameter("cfrom", "android");
        if (mApp.getAccessTokenManager().hasToken()) {
            p.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
        }
        p.addQueryStringParameter("retid", String.valueOf(article.getId()));

        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST,
                "https://api.example/app/content.php?action=save",
                p,
                new RequestCallBack<String>() {

                    @Override public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body, a JSON parse error and onFailure all end in the same
                        // generic failure alert. A missing "msg" key makes getString throw, which
                        // also lands in that catch.
                        String s = responseInfo.result;
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject json = new JSONObject(s);
                                if ("success".equalsIgnoreCase(json.getString("status"))) {
                                    // The local sent count is raised by one and saved, and both
                                    // AppState refresh flags are set, but only when a current user
                                    // exists. The success dialog is shown even without a user.
                                    if (mApp.getCurrentUser() != null) {
                                        mApp.getCurrentUser().setStatusSend(mApp.getCurrentUser().getStatusSend() + 1);
                                        mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser());
                                        AppState.refreshPosts = true;
                                        AppState.refreshUser = true;
                                    }
                                    loadingDialog.setIconResource(R.drawable.ic_success_white);
                                    loadingDialog.getText().setText("转发成功");
                                    loadingDialog.setAutoDismiss(true);
                                    // With auto-dismiss on, the dialog hides by itself and its
                                    // hide listener then finishes the activity. Failure paths
                                    // leave the screen open so the text can be edited and sent
                                    // again.
                                    loadingDialog.showWithListener(new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            finish();
                                        }
                                    });
                                } else {
                                    String msg = json.getString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        loadingDialog.getText().setText(msg);
                                    } else {
                                        loadingDialog.getText().setText("转发失败");
                                    }
                                    loadingDialog.setIconResource(R.drawable.ic_alert_white);
                                    loadingDialog.setAutoDismiss(true);
                                    loadingDialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingDialog.setIconResource(R.drawable.ic_alert_white);
                                loadingDialog.getText().setText("转发失败");
                                loadingDialog.setAutoDismiss(true);
                                loadingDialog.show();
                            }
                        } else {
                            loadingDialog.setIconResource(R.drawable.ic_alert_white);
                            loadingDialog.getText().setText("转发失败");
                            loadingDialog.setAutoDismiss(true);
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.setIconResource(R.drawable.ic_alert_white);
                        loadingDialog.getText().setText("转发失败");
                        loadingDialog.setAutoDismiss(true);
                        loadingDialog.show();
                    }
                });
    }
}
