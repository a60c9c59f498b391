/*
 * Builds and wires reply boxes for posting comments. A box is either added inline to a container
 * (attachReplyBox) or shown in a full-screen dialog anchored at the bottom (showReplyBoxDialog).
 * Both paths find the same tagged child views, hook up an emoji panel and an image panel, and bind
 * a submit button. Opening either panel hides the other, and touching the text hides both. On
 * submit, any selected pictures are uploaded one at a time by recursion, then the text and picture
 * list are posted to the comment endpoint and the result reaches the caller through ReplyCallback.
 * Each box's picture list is shared by the picker, the thumbnail grid, the uploader and the reset
 * step, and is cleared after a successful post.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.keyboard.EmoticonsKeyBoardBar;
import com.keyboard.view.EmoticonsEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplyUtils {

    /**
     * Hint text used by attachDefaultReplyBox for an empty box.
     */
    public static final String defaultHint = "我来说两句";

    /**
     * 在需要添加回复框的地方添加,通过callback回传添加好的回复
     */
    public static final void attachDefaultReplyBox(final Context context, ViewGroup v,
                                                   final int cid, final ReplyCallback callback) {
        // Reply id 0 and isAddfile true: a default box replies to the content itself and allows
        // picture attachments.
        attachReplyBox(context, v, cid, 0, defaultHint, true, callback);
    }

    public static final void showReplyDialog(final Context context, final int cid, final int repid, final String title, final ReplyCallback callback) {
        // No prefilled text and attachments disabled, so the picture button is hidden in this
        // dialog.
        showReplyBoxDialog(context, cid, repid, null, title, false, callback);
    }

    /**
     * Requires login up front: without it only the login prompt appears and no dialog is created.
     * content, when non-null, prefills the text; title becomes the hint.
     */
    public static final void showReplyBoxDialog(final Context context, final int cid, final int repid, String content, String title, boolean isAddfile,
                                                final ReplyCallback callback) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        if (!app.isLogin()) {
            LoginHelper.showLoginConfirmDialog(context);
            return;
        }

        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(context).create();

        // After show(), the window's content is replaced with the same layout. This swaps out the
        // AlertDialog's own layout, so all lookups below go through dialog.getWindow() rather than
        // the view inflated here.
        View view = LayoutInflater.from(context).inflate(R.layout.view_reply_box_with_mask, null);
        dialog.setView(view);
        dialog.show();

        dialog.getWindow().setContentView(R.layout.view_reply_box_with_mask);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        // Match-parent width and height let the layout cover the whole screen, so the
        // reply_box_mask area around the box can catch taps outside it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final ViewGroup replyBox = (ViewGroup) dialog.getWindow().findViewById(R.id.reply_box_new);
        final EmoticonsEditText replyTxt = (EmoticonsEditText) replyBox
                .findViewWithTag("reply_txt");
        final Button replySubmit = (Button) replyBox
                .findViewWithTag("reply_submit");
        final EmoticonsKeyBoardBar fb = (EmoticonsKeyBoardBar) replyBox
                .findViewWithTag("message_footbar_toolbar_face");
        final ViewGroup ftb = (ViewGroup) replyBox
                .findViewWithTag("message_footbar_toolbar_img");
        final View emotion = replyBox
                .findViewWithTag("message_footbar_btn_face");
        final View pic = replyBox.findViewWithTag("message_footbar_btn_img");
        final ViewGroup picwrap = (ViewGroup) replyBox.findViewWithTag("pic_wrap");

        // Pictures chosen in this dialog only; the same list object is passed to the picker, the
        // grid and the submit logic.
        final ArrayList<TagPic> pics = new ArrayList<>();

        fb.setBuilder(EmojiHelper.buildEmojiPanel(context));
        fb.setEditText(replyTxt);

        bindTouchDismiss(replyTxt, fb, ftb);
        bindFacePanelToggle(context, emotion, replyTxt, fb, ftb);
        bindImagePanelToggle(context, pic, replyTxt, fb, ftb);
        setupReplyText(replyTxt, content, title, replySubmit);
        setupPicPicker(context, picwrap, pics, isAddfile, pic, ftb);
        // index 0 starts uploads at the first picture. The wrapper dismisses the dialog before
        // forwarding the new comment. Its onCancel is never reached from bindSubmit, whose own
        // callbacks only call onCommentAdded.
        bindSubmit(context, replySubmit, replyTxt, 0, pics, cid, repid, fb, ftb, picwrap, new ReplyCallback() {

            @Override
            public void onCommentAdded(Comment comment) {
                dialog.dismiss();
                callback.onCommentAdded(comment);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });

        View replyboxmask = dialog.getWindow().findViewById(R.id.reply_box_mask);
        // Posted with a 0 ms delay so that focus and the keyboard are requested on a later pass of
        // the UI thread's queue, after this setup has finished.
        replyTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                replyTxt.setFocusable(true);
                replyTxt.setFocusableInTouchMode(true);
                replyTxt.requestFocus();
                com.keyboard.utils.Utils.openSoftKeyboard(replyTxt);
            }
        }, 0);

        // The back key and the mask tap both end up here. The keyboard is hidden and onCancel is
        // reported, with callback allowed to be null on this path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyTxt.getWindowToken(), 0); //强制隐藏键盘
                if (callback != null)
                    callback.onCancel();
            }
        });
        // Hides the keyboard, then cancels the dialog, which also runs the cancel listener above.
        replyboxmask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyTxt.getWindowToken(), 0); //强制隐藏键盘
                dialog.cancel();
            }
        });
    }

    /**
     * Returns without change when the container is null or already contains a view tagged
     * "reply_box_new". Otherwise it appends a new box as the container's last child, with no
     * prefilled text. Here the caller's callback goes straight to bindSubmit, so nothing is
     * dismissed on success, only reset.
     */
    public static final void attachReplyBox(final Context context, ViewGroup v,
                                            final int cid, final int repid, String title, boolean isAddfile,
                                            final ReplyCallback callback) {

        if (v == null || v.findViewWithTag("reply_box_new") != null)
            return;

        final ViewGroup replyBox = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.view_reply_box_new, null);
        final EmoticonsEditText replyTxt = (EmoticonsEditText) replyBox
                .findViewWithTag("reply_txt");
        final Button replySubmit = (Button) replyBox
                .findViewWithTag("reply_submit");
        final EmoticonsKeyBoardBar fb = (EmoticonsKeyBoardBar) replyBox
                .findViewWithTag("message_footbar_toolbar_face");
        final ViewGroup ftb = (ViewGroup) replyBox
                .findViewWithTag("message_footbar_toolbar_img");
        final View emotion = replyBox
                .findViewWithTag("message_footbar_btn_face");
        final View pic = replyBox.findViewWithTag("message_footbar_btn_img");
        final ViewGroup picwrap = (ViewGroup) replyBox.findViewWithTag("pic_wrap");

        final ArrayList<TagPic> pics = new ArrayList<>();

        fb.setBuilder(EmojiHelper.buildEmojiPanel(context));
        fb.setEditText(replyTxt);

        bindTouchDismiss(replyTxt, fb, ftb);
        bindFacePanelToggle(context, emotion, replyTxt, fb, ftb);
        bindImagePanelToggle(context, pic, replyTxt, fb, ftb);
        setupReplyText(replyTxt, null, title, replySubmit);
        setupPicPicker(context, picwrap, pics, isAddfile, pic, ftb);
        bindSubmit(context, replySubmit, replyTxt, 0, pics, cid, repid, fb, ftb, picwrap, callback);
        v.addView(replyBox);

    }

    /**
     * Empties the text and hides both panels. When a list is given, it clears the list and redraws
     * the grid so the thumbnails match. Any exception thrown inside is caught and ignored.
     */
    public static final void resetReplyBox(Context context, EmoticonsEditText et, View fb, View ftb, ArrayList<TagPic> pics, ViewGroup picwrap) {
        try {
            et.setText("");
            fb.setVisibility(View.GONE);
            ftb.setVisibility(View.GONE);

            if (pics != null) {
                pics.clear();
                refreshPicWrap(context, picwrap, pics);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The context must be a BaseActivity: the picker's results come back through the listener
     * registered on it. The grid is drawn once at once from the current list.
     */
    public static final void setupPicPicker(final Context context,
                                            final ViewGroup picwrap,
                                            final ArrayList<TagPic> pics,
                                            boolean isAddfile,
                                            View pic,
                                            View ftb) {
        refreshPicWrap(context, picwrap, pics);

        ((BaseActivity) context)
                .setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onActivityResult(int requestCode, int resultCode,
                                                 Intent data) {
                        // Only results with RESULT_OK and request code 9 are handled; others are
                        // ignored.
                        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
                            ArrayList<TagPic> arrtagpic = (ArrayList<TagPic>) data
                                    .getSerializableExtra("select_result_tagpic");
                            if (arrtagpic != null && arrtagpic.size() > 0) {
                                for (TagPic tagPic : arrtagpic) {
                                    // Adds pictures in the order returned, skipping those already
                                    // present by local path and stopping at 9 in total. Example:
                                    // with 7 chosen and 4 new ones returned, only the first 2 new
                                    // ones are added.
                                    if (pics.size() < 9 && !containsPic(pics, tagPic))
                                        pics.add(tagPic);
                                }
                                refreshPicWrap(context, picwrap, pics);
                            }
                        }
                    }
                });

        // 是否允许上传附件
        if (isAddfile) {
            // Both branches hide the image panel; only whether the picture button shows depends on
            // isAddfile.
            pic.setVisibility(View.VISIBLE);
            ftb.setVisibility(View.GONE);
        } else {
            pic.setVisibility(View.GONE);
            ftb.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the hint, prefills content when non-null, and puts the cursor after the last character.
     */
    public static final void setupReplyText(EmoticonsEditText replyTxt, String content, String title, final Button replySubmit) {
        replyTxt.setHint(title);

        if (content != null) {
            replyTxt.setText(content);
        }

        // The prefill happens before the watcher is attached, so it does not change the submit
        // button. The button's first state therefore comes from the layout until the user edits.
        replyTxt.setSelection(replyTxt.getText().toString().length());

        replyTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and disables submit. Example: "  " trims to
                // "" and disables it, while " a " enables it.
                if (StringUtils.isEmpty(s.toString().trim())) {
                    replySubmit.setEnabled(false);
                } else {
                    replySubmit.setEnabled(true);
                }
            }

        });
    }

    /**
     * The click handler re-checks login, because the session may have ended after the box was
     * built, then trims the text. With pictures selected it uploads them first; otherwise it posts
     * only when the text is non-empty. Both branches reset the box before forwarding the comment,
     * and swallow exceptions from the reset or the callback.
     */
    public static final void bindSubmit(final Context context,
                                        View replySubmit,
                                        final EmoticonsEditText replyTxt,
                                        final int index,
                                        final ArrayList<TagPic> pics,
                                        final int cid,
                                        final int repid,
                                        final View fb,
                                        final View ftb,
                                        final ViewGroup picwrap,
                                        final ReplyCallback callback) {
        replySubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseApplication app = (BaseApplication) context
                        .getApplicationContext();
                if (!app.isLogin()) {
                    LoginHelper.showLoginConfirmDialog(context);
                    return;
                }
                String comment = replyTxt.getText().toString().trim();

                // With pictures, the text is not checked here. submitComment checks for empty
                // content itself, after all uploads have finished.
                if (pics.size() > 0) {
                    uploadPicsThenSubmit(context,
                            new TipDialog((Activity) context),
                            index,
                            pics,
                            cid, repid, comment, new ReplyCallback() {

                                @Override
                                public void onCommentAdded(Comment comment) {
                                    try {
                                        resetReplyBox(context, replyTxt, fb, ftb, pics, picwrap);
                                        callback.onCommentAdded(comment);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    // With no pictures, empty trimmed text makes the click do nothing.
                    if (!StringUtils.isEmpty(comment)) {
                        submitComment(context, cid, repid, comment, null, 0, 0, new ReplyCallback() {

                            @Override
                            public void onCommentAdded(Comment comment) {
                                try {
                                    resetReplyBox(context, replyTxt, fb, ftb, pics, picwrap);
                                    callback.onCommentAdded(comment);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Uploads pics[index] and calls itself with index + 1 from the upload callback, so uploads run
     * strictly one after another. After the last one it closes the progress dialog and posts the
     * comment with the whole list. Example: 3 pictures upload as index 0, 1 and 2, then one
     * submit. It expects an element at index; bindSubmit calls it only with a non-empty list and
     * index 0.
     */
    public static final void uploadPicsThenSubmit(final Context context,
                                                  final TipDialog tipDialog, final int index,
                                                  final ArrayList<TagPic> pics, final int cid,
                                                  final int reqid,
                                                  final String comment,
                                                  final ReplyCallback callback) {
        tipDialog.showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
        final TagPic tagPic = pics.get(index);
        // 上传图片
        CigarApi3.TypedUploadApi.uploadTypedImage((Activity) context, tagPic,
                "commentimg", new CigarApi3.TagPicCallback() {
                    @Override
                    public void onResult(TagPic result) {
                        // The callback's result is not read. submitComment later takes each
                        // picture's URL from the list items themselves.
                        if (index < pics.size() - 1) {
                            uploadPicsThenSubmit(context, tipDialog, index + 1, pics, cid, reqid, comment, callback);
                        } else {
                            tipDialog.dismiss();
                            //所有图片上传完毕,提交内容
                            submitComment(context, cid, reqid, comment, pics, 0, 0, new ReplyCallback() {
                                @Override
                                public void onCommentAdded(Comment comment) {
                                    callback.onCommentAdded(comment);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });
    }

    /**
     * Checks in this order: non-empty content, login, network. Each failure shows its own notice
     * or the login prompt and returns without a request. Then a progress tip is shown and the
     * query parameters are built and sent. On a success status, a separate success tip is shown,
     * and the callback gets the parsed comment only when that tip hides.
     */
    public static final void submitComment(final Context context,
                                           final int cid,
                                           final int repid,
                                           final String content,
                                           final ArrayList<TagPic> pics,
                                           final int score,
                                           final int commentid,
                                           final ReplyCallback callback) {
        final BaseApplication app = (BaseApplication) context
                .getApplicationContext();

        final TipDialog tipDialog = new TipDialog((Activity) context);
        if (TextUtils.isEmpty(content)) {
            tipDialog.showMessage(R.drawable.ic_alert_white, "内容不能为空", true);
            return;
        }

        if (!app.isLogin()) {
            LoginHelper.showLoginConfirmDialog(context);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            tipDialog.showWithIcon(R.drawable.ic_alert_white,
                    R.string.network_not_connect, true);
            return;
        }

        tipDialog.showWithIcon(R.drawable.rotate_loading_white,
                R.string.tip_proceed, false);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cid", String.valueOf(cid));
        params.addQueryStringParameter("repid", String.valueOf(repid));
        // commentid and score are added only when positive, so 0 or a negative value leaves them
        // out.
        if (commentid > 0) {
            params.addQueryStringParameter("commentid", String.valueOf(commentid));
        }
        if (score > 0) {
            params.addQueryStringParameter("score",
                    String.valueOf(score));
        }
        // Pictures go as one JSON array built by Gson from PublishUploadFile entries. A picture
        // with a null URL still adds an entry, just without a file path, so the array length
        // always equals the picture count.
        if (pics != null && pics.size() > 0) {
            List<PublishUploadFile> publishUploadFileList = new ArrayList<PublishUploadFile>();
            for (TagPic pic : pics) {
                PublishUploadFile publishUploadFile = new PublishUploadFile();
                String remote_path = pic.getUrl();
                if (remote_path != null)
                    publishUploadFile.setFilepath(remote_path);
                publishUploadFileList.add(publishUploadFile);
            }
            String picsStr = app.gson.toJson(publishUploadFileList);
            if (!StringUtils.isEmpty(picsStr))
                params.addQueryStringParameter("imglist", picsStr);
        }
        params.addQueryStringParameter("content", content);

        // Login was already required above, so this check passes whenever the code reaches it, and
        // the token is sent.
        if (app.isLogin()) {
            params.addQueryStringParameter("token", app.getAccessTokenManager()
                    .getToken());
        }

        HttpUtilsHolder.getHttpUtils()
                .send(
                        AppConstants.HTTP_METHOD,
                        "http://data.example/app/content.php?action=commentsave",
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception,
                                                  String message) {
                                tipDialog.showWithIcon(
                                        R.drawable.ic_alert_white,
                                        R.string.add_comment_fail, true);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                // The progress tip is dismissed first. The failure paths below
                                // reuse the same tipDialog to show their alert.
                                tipDialog.dismiss();
                                final String response = responseInfo.result;
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject
                                                .getString("status");
                                        if ("success"
                                                .equalsIgnoreCase(status)) {
                                            TipDialog newTipDialog = new TipDialog(
                                                    (Activity) context);
                                            // The comment is parsed from the optional data object
                                            // only when the success tip hides, so the caller gets
                                            // it after the user has seen the notice.
                                            TipDialog.OnHideListener hideListener = new TipDialog.OnHideListener() {

                                                @Override
                                                public void onHide() {
                                                    Comment comment = Comment.getCommentFromJSONObject(
                                                            app.gson, jsonObject.optJSONObject("data"));
                                                    callback.onCommentAdded(comment);
                                                }

                                            };
                                            newTipDialog.showWithIconAndListener(
                                                    R.drawable.ic_success_white,
                                                    R.string.add_comment_success, true,
                                                    hideListener);
                                        } else {
                                            String msg = jsonObject
                                                    .getString("msg");
                                            // A blank msg falls back to the add_comment_fail
                                            // string. A missing msg key makes getString throw, and
                                            // the catch below shows that same string.
                                            if (TextUtils.isEmpty(msg)) {
                                                msg = context
                                                        .getString(R.string.add_comment_fail);
                                            }
                                            tipDialog.showMessage(R.drawable.ic_alert_white, msg, true);
                                        }
                                    } catch (Exception e) {
                                        tipDialog.showWithIcon(
                                                R.drawable.ic_alert_white,
                                                R.string.add_comment_fail, true);
                                    }
                                } else {
                                    tipDialog.showWithIcon(
                                            R.drawable.ic_alert_white,
                                            R.string.add_comment_fail, true);
                                }
                            }
                        });
    }

    /**
     * onCommentAdded carries the comment parsed from the server's reply. onCancel is called from
     * the dialog's cancel listener in showReplyBoxDialog.
     */
    public interface ReplyCallback {
        void onCommentAdded(Comment comment);

        void onCancel();
    }

    /**
     * Compares getLocalDir() values with equals, so picking the same local file twice counts as a
     * duplicate even when the TagPic objects differ.
     */
    public static final boolean containsPic(ArrayList<TagPic> pics, TagPic tagpic) {
        for (TagPic t : pics) {
            if (t.getLocalDir().equals(tagpic.getLocalDir())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touching the text hides both panels and opens the keyboard. Returning false lets the
     * EditText still handle the touch itself, for focus and cursor placement.
     */
    public static final void bindTouchDismiss(final EmoticonsEditText replyTxt,
                                              final ViewGroup fb,
                                              final ViewGroup ftb) {
        replyTxt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                fb.setVisibility(View.GONE);
                ftb.setVisibility(View.GONE);
                com.keyboard.utils.Utils.openSoftKeyboard(replyTxt);
                return false;
            }
        });
    }

    /**
     * The image panel is hidden first, then the emoji panel is toggled. When opening, the keyboard
     * is closed and the panel appears 100 ms later, so the two do not show at the same time.
     */
    public static final void bindFacePanelToggle(final Context context,
                                                 final View emotion,
                                                 final EmoticonsEditText replyTxt,
                                                 final ViewGroup fb,
                                                 final ViewGroup ftb) {
        emotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ftb.setVisibility(View.GONE);
                if (fb.getVisibility() == View.VISIBLE) {
                    fb.setVisibility(View.GONE);
                } else {
                    com.keyboard.utils.Utils.closeSoftKeyboard(context, replyTxt);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fb.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Mirrors bindFacePanelToggle with the roles swapped: the emoji panel is hidden, and the image
     * panel shows 100 ms after the keyboard is closed.
     */
    public static final void bindImagePanelToggle(final Context context,
                                                  final View pic,
                                                  final EmoticonsEditText replyTxt,
                                                  final ViewGroup fb,
                                                  final ViewGroup ftb) {
        pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fb.setVisibility(View.GONE);
                if (ftb.getVisibility() == View.VISIBLE) {
                    ftb.setVisibility(View.GONE);
                } else {
                    com.keyboard.utils.Utils.closeSoftKeyboard(context, replyTxt);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ftb.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Redraws the thumbnail grid with a limit of 9, the same cap setupPicPicker enforces. The
     * change listener calls this method again, so every change the grid reports re-renders it from
     * the same list object.
     */
    public static final void refreshPicWrap(final Context context,
                                            final ViewGroup picwrap,
                                            final ArrayList<TagPic> pics) {
        PublishUtils.showPicGrid(context, picwrap, pics, 9, new PublishUtils.OnPicsChangedListener() {
            @Override
            public void onChanged() {
                refreshPicWrap(context, picwrap, pics);
            }
        });
    }
}
