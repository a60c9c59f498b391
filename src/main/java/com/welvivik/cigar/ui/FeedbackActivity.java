/*
 * Collects feedback text and at most one picture, then sends them to a feedback service. fillView
 * rebuilds the picture strip from picList, and onActivityResult fills picList from the image
 * picker. onSave starts the send: when pictures exist, upload walks picList by picIndex, one
 * picture per callback, and calls submitFeedback after the last; otherwise submitFeedback runs at
 * once. submitFeedback sends the text, device info, the first picture's URL and the login token,
 * and closes the screen once the success dialog hides.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.reason)
    private EditText reasonInput;
    @ViewInject(R.id.money)
    private EditText moneyInput;
    @ViewInject(R.id.add_pic)
    private ViewGroup addPicView;
    @ViewInject(R.id.pic_wrap)
    private ViewGroup picWrap;
    /**
     * Shared by fillView, upload and submitFeedback; it is final, so the remove listeners captured
     * in fillView always edit this same list.
     */
    final ArrayList<TagPic> picList = new ArrayList<TagPic>();
    /**
     * Index of the picture being uploaded; onSave resets it to 0 before each send, so a repeated
     * tap restarts from the first picture.
     */
    private int picIndex = 0;
    private Context context = this;

    /**
     * Clears and re-inflates the whole strip on every call, so it can be called after any change
     * to picList; each thumbnail gets its own remove handler, and one add tile is appended last.
     */
    private void fillView() {
        picWrap.removeAllViews();
        if(picList!=null && picList.size()>0) {
            for (final TagPic pic: picList) {
                ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.item_negotiations_pic, null);
                picWrap.addView(parent);
                ViewGroup wrapping = (ViewGroup) parent.findViewWithTag("wrap");
                ImageView imageView = (ImageView) wrapping.getChildAt(0);
                // Prefers the uploaded URL and falls back to the local path from getMinDir; a
                // picture with neither gets no image load and keeps whatever the layout shows.
                if (pic.getUrl() != null) {
                    Glide.with(context).load(pic.getUrl()).placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(imageView);
                } else if (pic.getMinDir() != null) {
                    Glide.with(context).load(pic.getMinDir()).placeholder(R.drawable.ic_loading_default).crossFade().centerCrop().into(imageView);
                }
                View remove = parent.findViewWithTag("remove");
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the picture by object, then redraws, which shows the add tile
                        // again once the list is empty.
                        picList.remove(pic);
                        fillView();
                    }
                });
            }
        }
        final ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.item_negotiations_pic_add, null);
        picWrap.addView(parent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 9 here is the one onActivityResult checks, so the two values must
                // change together.
                Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                // 默认选择图片
                intent.putExtra("selectedPics", new ArrayList<String>());
                // 单选/多选模式：
                intent.putExtra("select_count_mode", 0);
                // 跳转到图片选择界面
                startActivityForResult(intent, 9);
            }
        });
        // The add tile shows only while the list is empty; together with the size check in
        // onActivityResult, this caps the feedback at one picture.
        parent.setVisibility((picList==null || picList.size()<1)?View.VISIBLE:View.GONE);

    }
    /**
     * Uploads the picture at picIndex and calls itself again from the callback, so uploads run
     * strictly one after another. With two pictures it uploads index 0, moves picIndex to 1,
     * uploads index 1, then submits. Each step shows and dismisses its own dialog. Requires a
     * non-empty picList and picIndex in range.
     */
    private void upload() {
        final TipDialog dialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
        TagPic pic = picList.get(picIndex);
        CigarApi3.TypedUploadApi.uploadImage((Activity) context, pic, new CigarApi3.TagPicCallback() {
            @Override
            public void onResult(TagPic result) {
                dialog.dismiss();
                if (picIndex < picList.size() - 1) {
                    picIndex++;
                    upload();
                } else {
                    //上传完毕
                    submitFeedback();
                }
            }
        });
    }
    /**
     * Called from onCreate and again after a picker result, to refresh the title and the picture
     * strip.
     */
    public void init() {
        titleView.setText(getString(R.string.feedback));
        fillView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 9) {
            // The picker returns its selection under "select_result_tagpic"; a null or empty list
            // leaves the screen as it is.
            ArrayList<TagPic> pics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
            if(pics!=null && pics.size()>0) {
                for (TagPic tagPic: pics) {
                    // Adds only while picList is empty, so of several returned pictures only the
                    // first is kept, and none are kept if a picture is already present.
                    if (picList.size() < 1) {
                        picList.add(tagPic);
                    }
                }
                init();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Injection must run before init, because init reads the injected views.
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.back)
    public void onFinish(View v) {
        finish();
    }

    @OnClick(R.id.finish)
    public void onSave(View v) {
        // Empty feedback text stops the send; a picture alone is not enough.
        if (TextUtils.isEmpty(reasonInput.getText().toString())) {
            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请输入反馈内容", true);
            return;
        }
        if (picList != null && picList.size()>0) {
            picIndex = 0;
            upload();
        } else {
            submitFeedback();
        }
    }

    /**
     * Shows a progress dialog, builds the query parameters and sends them; both network callbacks
     * dismiss that dialog before showing their own result.
     */
    private void submitFeedback() {
        final TipDialog dialog = new TipDialog((Activity) context).showMessage(R.drawable.rotate_loading_white, "正在提交", false);
        RequestParams parms = new RequestParams();
        parms.addQueryStringParameter("action", "save");
        parms.addQueryStringParameter("content", reasonInput.getText().toString());
        try {
            // The platform value is the device name and OS release joined by a space; any failure
            // while building it just drops the parameter.
            parms.addQueryStringParameter("platform", android.os.Build.DEVICE + " " + Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        // Only the first picture's URL is sent, and only when it is non-null at this point.
        if(picList!=null && picList.size()>0 && picList.get(0).getUrl()!=null) {
            parms.addQueryStringParameter("imgurl", picList.get(0).getUrl());
        }
        // The token is attached only for a logged-in user, so feedback from a user who is not
        // logged in is sent without it.
        if (mApp.isLogin()) {
            parms.addQueryStringParameter("token", mApp.getAccessTokenManager().getAccessToken());
        }

        httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD,
                "https://data.example/app/feedback.php", parms,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, getString(R.string.error_unknown), true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        String data = responseInfo.result;
                        // A JSON status equal to success (ignoring case) shows a success dialog
                        // that finishes the screen when hidden, and any other status shows the
                        // server's msg. An empty body, unparsable JSON or a missing key shows the
                        // generic error text.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(data);
                                String status = obj.getString("status");
                                if ("success".equalsIgnoreCase(status)) {
                                    new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "提交成功", true, new TipDialog.OnHideListener() {
                                        @Override
                                        public void onHide() {
                                            finish();
                                        }
                                    });
                                } else {
                                    String msg = obj.getString("msg");
                                    new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);
                                }
                            } catch (Exception e) {
                                new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, getString(R.string.error_unknown), true);
                            }
                        } else {
                            new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, getString(R.string.error_unknown), true);
                        }
                    }
                });


    }
}
