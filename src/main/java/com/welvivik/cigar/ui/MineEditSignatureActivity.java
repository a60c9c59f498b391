/*
 * Lets the user edit a profile signature of up to 30 characters, send it to the server and hand it
 * back to the screen that opened this one. onCreate reads the current signature from the launching
 * Intent, and initContent fills the edit box and wires a live counter of remaining characters. The
 * commit button runs proceedSave, which checks the network, trims and validates the text, shows a
 * spinning tip and sends the request. On a "success" status the cached current user is updated and
 * saved, and two seconds later the Handler sets RESULT_OK with the new signature and finishes. The
 * Handler and the single loadingDialog are shared by the request callback, showLoading and
 * showTip, and any pending request is cancelled in onDestroy.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MineEditSignatureActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    @ViewInject(R.id.title_cancel)
    private LinearLayout cancelLayout;

    @ViewInject(R.id.mine_edit_signature_txt)
    private EditText signatureEdit;

    @ViewInject(R.id.mine_edit_signature_alert)
    private TextView counterView;

    @ViewInject(R.id.warn_view)
    private TextView warnView;

    @ViewInject(R.id.info_view)
    private TextView infoView;

    /**
     * Read from the "id" Intent extra, defaulting to 0 when the extra is absent.
     */
    private int userId;

    /**
     * Holds the Intent's value until a save, when proceedSave overwrites it with the trimmed
     * edited text; LOAD_DATA_FINISH returns whatever it holds at that moment.
     */
    private String signature;

    /**
     * Posted 2000 ms after the empty-signature warning so the warning hides itself again.
     */
    private static final int MSG_CLEAR_TIPS = 999;
    private static final int MSG_CLEAR_TIPS_ALT = 1000;

    /**
     * Message codes for the Handler; those listed in handleMessage also choose a dialog look in
     * showLoading, while LOAD_DATA_FINISH only closes the screen.
     */
    public static final int LOAD_DATA_LOADING = 0;
    public static final int LOAD_DATA_SUCCESS = 1;
    public static final int LOAD_DATA_FAILURE = 2;
    public static final int LOAD_DATA_EXCEPTION = 3;
    public static final int LOAD_DATA_Wifi_EXCEPTION = 4;
    public static final int LOAD_DATA_EMPTY = 6;
    public static final int LOAD_DATA_FINISH = 7;

    /**
     * One TipDialog reused for every tip, so a new tip replaces the icon and text of the one on
     * screen.
     */
    private TipDialog loadingDialog;

    /**
     * The request in flight, cancelled before a new save starts and when the activity is
     * destroyed.
     */
    private HttpHandler httpHandler;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These codes first show a dialog through showLoading; the switch below may then act
            // further, e.g. LOAD_DATA_Wifi_EXCEPTION only shows the no-network tip.
            if (msg.what == LOAD_DATA_SUCCESS || msg.what == LOAD_DATA_Wifi_EXCEPTION
                    || msg.what == LOAD_DATA_EXCEPTION || msg.what == LOAD_DATA_FAILURE
                    || msg.what == LOAD_DATA_EMPTY || msg.what == LOAD_DATA_LOADING) {
                showLoading(msg.what);
            }
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // Leaves the success dialog visible for 2000 ms before the finish message
                    // closes the screen.
                    handler.sendEmptyMessageDelayed(LOAD_DATA_FINISH, 2000);
                    break;

                // The caller receives the saved text in the "signature" extra together with
                // RESULT_OK.
                case LOAD_DATA_FINISH:
                    // 修改成功
                    Intent data = new Intent();
                    data.putExtra("signature", signature);
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                case MSG_CLEAR_TIPS:
                    NetworkUtils.hideView(warnView);
                    NetworkUtils.hideView(infoView);
                    break;

                case MSG_CLEAR_TIPS_ALT:
                    NetworkUtils.hideView(warnView);
                    NetworkUtils.hideView(infoView);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edit_signature);
        // 加载注解
        ViewUtils.inject(this);
        // 初始化loading dialog
        loadingDialog = new TipDialog(this);
        userId = getIntent().getIntExtra("id", 0);
        signature = getIntent().getStringExtra("signature");
        initContent();
    }

    public void initContent() {
        titleView.setText(R.string.edit_signature);

        if (!TextUtils.isEmpty(signature)) {
            signatureEdit.setText(signature);
        }
        int number;
        if (!TextUtils.isEmpty(signature)) {
            signatureEdit.setText(signature);
            // Puts the cursor at the end and starts the counter at 30 minus the length, e.g.
            // "hello" gives 25.
            signatureEdit.setSelection(signature.length());
            number = 30 - signature.length();
            counterView.setText(String.valueOf(number));
        } else {
            counterView.setText(String.valueOf(30));
        }

        // The filter is set after the initial text is placed, so the 30-character cap governs
        // later edits and pastes.
        int MaxNumber = 30;
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MaxNumber)};
        signatureEdit.setFilters(filters);

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole field rather than using the change arguments; e.g. at 30
                // characters the counter reads 0 and turns red, any other value is gray.
                int number = 30 - signatureEdit.getText().toString().length();
                counterView.setText(String.valueOf(number));
                if (number == 0) {
                    counterView.setTextColor(getResources().getColor(R.color.color_C00000));
                } else {
                    counterView.setTextColor(getResources().getColor(R.color.color_AAAAAA));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        signatureEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save still running so its callback does not update a closed screen.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    @OnClick(R.id.title_cancel)
    public void onFinish(View v) {
        // No result is set here, so the caller gets Android's default RESULT_CANCELED.
        finish();
    }

    @OnClick(R.id.title_commit)
    public void onSave(View v) {
        proceedSave();
    }

    public void proceedSave() {
        // Without a network nothing is sent; the Handler shows the no-network tip through
        // showLoading.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            handler.sendEmptyMessage(LOAD_DATA_Wifi_EXCEPTION);
            return;
        }
        // Drops an earlier request still in flight so only the latest save reports back.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        // Trimming makes a whitespace-only signature count as empty; the field is overwritten even
        // if the check below fails.
        signature = signatureEdit.getText().toString().trim();
        if (TextUtils.isEmpty(signature)) {
            // The warning stays for 2000 ms, then MSG_CLEAR_TIPS hides it.
            warnView.setText("签名不能为空");
            NetworkUtils.showView(warnView);
            handler.sendEmptyMessageDelayed(MSG_CLEAR_TIPS, 2000);
            return;
        }

        // Not auto-dismissed: the spinner stays until a result tip replaces it in the shared
        // dialog.
        showTip(R.drawable.rotate_loading_white, R.string.tip_proceed, false);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("signature", signature);

        // The token is added only when the token manager holds one; the signature is always sent.
        if (mApp.getAccessTokenManager().hasToken()) {
            params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
        }

        httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.REQUEST_METHOD,
                "http://data.shop.example/app/sign.php?action=edit", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> ResponseInfo) {
                        // Expects a JSON body with "status"; an empty body, a missing key or
                        // unparsable text all end in the generic error tip.
                        String info = ResponseInfo.result;
                        if (!TextUtils.isEmpty(info)) {
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                String status = jsonObject.getString("status");
                                if ("success".equals(status)) {
                                    // The cached user is updated and persisted only when one is
                                    // logged in; the success tip and finish happen either way.
                                    if (mApp.getCurrentUser() != null) {
                                        mApp.getCurrentUser().setSignature(signature);
                                        mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser());
                                    }
                                    showTip(R.drawable.ic_success_white, R.string.modify_sign_success, true);
                                    // Same 2000 ms delay as the LOAD_DATA_SUCCESS path before
                                    // returning the result.
                                    handler.sendEmptyMessageDelayed(LOAD_DATA_FINISH, 2000);
                                } else {
                                    // getString throws when "msg" is absent, which lands in the
                                    // catch below and shows the generic error.
                                    String msg = jsonObject.getString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        showTip(R.drawable.ic_alert_white, msg, true);
                                    } else {
                                        showTip(R.drawable.ic_alert_white, R.string.modify_sign_error, true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showTip(R.drawable.ic_alert_white, R.string.modify_sign_error, true);
                            }
                        } else {
                            showTip(R.drawable.ic_alert_white, R.string.modify_sign_error, true);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On HTTP or network failure the screen stays open with the text intact,
                        // so the user can tap commit again.
                        showTip(R.drawable.ic_alert_white, R.string.modify_sign_error, true);
                    }
                });
    }

    /**
     * Maps a load code to icon and text: LOAD_DATA_LOADING keeps the dialog open until replaced,
     * the others auto-dismiss; LOAD_DATA_EXCEPTION and LOAD_DATA_Wifi_EXCEPTION show the same
     * text, and a code without a case shows nothing.
     */
    public void showLoading(int parms) {
        loadingDialog.setAutoDismiss(true);
        switch (parms) {
            case LOAD_DATA_SUCCESS:
                loadingDialog.setIconResource(R.drawable.ic_success_white);
                loadingDialog.getText().setText(R.string.tip_proceed_success);
                loadingDialog.setAutoDismiss(true);
                loadingDialog.show();
                break;

            case LOAD_DATA_FAILURE:
                loadingDialog.setIconResource(R.drawable.ic_alert_white);
                loadingDialog.getText().setText(R.string.tip_proceed_error);
                loadingDialog.setAutoDismiss(true);
                loadingDialog.show();
                break;

            case LOAD_DATA_LOADING:
                loadingDialog.setIconResource(R.drawable.rotate_loading_white);
                loadingDialog.getText().setText(R.string.tip_proceed);
                loadingDialog.setAutoDismiss(false);
                loadingDialog.show();
                break;

            case LOAD_DATA_Wifi_EXCEPTION:
                loadingDialog.setIconResource(R.drawable.ic_alert_white);
                loadingDialog.getText().setText(R.string.tip_load_wifi_failure);
                loadingDialog.setAutoDismiss(true);
                loadingDialog.show();
                break;

            case LOAD_DATA_EXCEPTION:
                loadingDialog.setIconResource(R.drawable.ic_alert_white);
                loadingDialog.getText().setText(R.string.tip_load_wifi_failure);
                loadingDialog.setAutoDismiss(true);
                loadingDialog.show();
                break;
        }
    }

    /**
     * Shows a tip from a string resource, creating the dialog first if it is null.
     */
    private void showTip(int drawableResId, int stringResId, boolean autoDismiss) {
        if (loadingDialog == null) {
            loadingDialog = new TipDialog(this);
        }
        loadingDialog.setIconResource(drawableResId);
        loadingDialog.getText().setText(stringResId);
        loadingDialog.setAutoDismiss(autoDismiss);
        loadingDialog.show();
    }

    /**
     * Same as the resource version but takes literal text, used for the server's own "msg".
     */
    private void showTip(int drawableResId, String message, boolean autoDismiss) {
        if (loadingDialog == null) {
            loadingDialog = new TipDialog(this);
        }
        loadingDialog.setIconResource(drawableResId);
        loadingDialog.getText().setText(message);
        loadingDialog.setAutoDismiss(autoDismiss);
        loadingDialog.show();
    }
}
