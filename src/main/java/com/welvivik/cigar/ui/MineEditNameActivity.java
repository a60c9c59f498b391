/*
 * Lets the user change their nickname. The screen is prefilled from the launching intent's
 * "username" extra. Saving trims the text and sends it to the server, with the access token when
 * one is held. On a "success" status the current user is updated and stored, and two seconds later
 * the new name is returned to the caller. One TipDialog is reused for every progress, success and
 * error tip, so each tip overwrites the last one's icon and text. The in-flight request handle is
 * kept so that a repeated save, or destroying the screen, cancels it.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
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

public class MineEditNameActivity extends BaseActivity {

  /**
   * Sent with a two-second delay after the inline empty-name warning is shown.
   */
  private static final int MSG_EMPTY_NAME_WARN = 999;
  private static final int MSG_LIMIT = 1000;

  @ViewInject(R.id.warn_view) private TextView warnView;
  @ViewInject(R.id.info_view) private TextView infoView;
  @ViewInject(R.id.title_title) private TextView titleView;
  @ViewInject(R.id.title_cancel) private TextView cancelView;
  @ViewInject(R.id.mine_edit_name_name) private EditText nameEdit;
  @ViewInject(R.id.mine_edit_name_clear) private LinearLayout clearLayout;

  private int userId;
  private String nickname;
  /**
   * Shared tip dialog. It is created in onCreate, and the showTip helpers recreate it if it is
   * null.
   */
  private TipDialog loadingDialog;
  /**
   * Handle of the latest save request. It is cancelled before a new save starts and in onDestroy,
   * so an older request is abandoned rather than left running.
   */
  private HttpHandler requestHandler;

  public static final int LOAD_DATA_LOADING = 0;
  public static final int LOAD_DATA_SUCCESS = 1;
  public static final int LOAD_DATA_FAILURE = 2;
  public static final int LOAD_DATA_EXCEPTION = 3;
  public static final int LOAD_DATA_Wifi_EXCEPTION = 4;
  public static final int LOAD_DATA_EMPTY = 6;
  public static final int LOAD_DATA_FINISH = 7;

  /**
   * Handles messages in two passes. The first sends every status code except FINISH to
   * showLoading. The second turns SUCCESS into a FINISH two seconds later, and turns FINISH into
   * returning the nickname and closing.
   */
  Handler handler = new Handler() {
    public void handleMessage (Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case LOAD_DATA_LOADING:
        case LOAD_DATA_SUCCESS:
        case LOAD_DATA_FAILURE:
        case LOAD_DATA_EXCEPTION:
        case LOAD_DATA_Wifi_EXCEPTION:
        case LOAD_DATA_EMPTY:
          showLoading(msg.what);
          break;
      }
      switch (msg.what) {
        case LOAD_DATA_SUCCESS:
          handler.sendEmptyMessageDelayed(LOAD_DATA_FINISH, 2000);
          break;
        case LOAD_DATA_FINISH:
          // Returns the trimmed nickname that proceedSave stored, under the same "username" key
          // the intent was read with.
          Intent data = new Intent();
          data.putExtra("username", nickname);
          setResult(RESULT_OK, data);
          finish();
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mine_edit_name);
    // Created up front because showLoading uses the dialog without a null check.
    loadingDialog = new TipDialog(this);
    ViewUtils.inject(this);
    // Missing extras give 0 and null. A null nickname takes the else branch in initContent.
    userId = getIntent().getIntExtra("id", 0);
    nickname = getIntent().getStringExtra("username");
    initContent();
  }

  public void initContent() {
    // With an existing name, the cursor goes to its end and input is capped at 20 characters. The
    // cap is installed only in this branch, so an empty start leaves the field uncapped.
    if (!TextUtils.isEmpty(nickname)) {
      titleView.setText(R.string.edit_name);
      nameEdit.setText(nickname);
      nameEdit.setSelection(nameEdit.length());
      nameEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) });
    } else {
      titleView.setText("编辑昵称");
    }
  }

  /**
   * Closes the screen without setting a result.
   */
  @OnClick(2131232062)
  public void onFinish(View view) {
    finish();
  }

  @OnClick(R.id.mine_edit_name_clear)
  public void onClear(View view) {
    // Only empties the field. Nothing is sent until save is pressed.
    nameEdit.setText("");
  }

  @OnClick(2131232067)
  public void onSave(View view) {
    proceedSave();
  }

  /**
   * Checks connectivity first, then cancels any earlier request before validating, so an empty
   * name still drops a pending save. The trimmed text is written into nickname here, and the
   * success callback and the FINISH message both read that field.
   */
  public void proceedSave() {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      // When offline, the handler shows the network-failure tip and no request is sent.
      handler.sendEmptyMessage(LOAD_DATA_Wifi_EXCEPTION);
      return;
    }
    if (requestHandler != null) {
      requestHandler.cancel();
    }
    // For example, "  ab  " becomes "ab". All-blank input becomes "" and is rejected below.
    nickname = nameEdit.getText().toString().trim();
    // An empty name gets the inline warning view instead of a dialog, and no request is sent.
    if (TextUtils.isEmpty(nickname)) {
      warnView.setText("昵称不能为空");
      NetworkUtils.showWarning(warnView);
      handler.sendEmptyMessageDelayed(MSG_EMPTY_NAME_WARN, 2000);
      return;
    }

    // Non-dismissing progress tip. It stays until a result tip replaces its icon and text.
    showTipRes(R.drawable.rotate_loading_white, R.string.tip_proceed, false);

    RequestParams params = new RequestParams();
    params.addQueryStringParameter("nickname", nickname);
    // The token is added only when present. Without it, only the nickname is sent.
    if (mApp.getAccessTokenManager().hasToken()) {
      params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
    }

    requestHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.REQUEST_METHOD,
        "http://api.appserver.example/app/sign.php?action=editnickname", params, new RequestCallBack<String>() {
          @Override
          public void onFailure(HttpException e, String s) {
            // A network or HTTP failure shows the generic error, and the screen stays open for
            // another try.
            showTipRes(R.drawable.ic_alert_white, R.string.modify_nickname_error, true);
          }

          @Override
          public void onLoading(long total, long current, boolean isUploading) {
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
            String rets = responseInfo.result;
            if (!TextUtils.isEmpty(rets)) {
              try {
                JSONObject jsonObject = new JSONObject(rets);
                // Only an exact "success" status counts. getString throws JSONException when
                // "status" or "msg" is absent, and the catch turns that into the generic error.
                if ("success".equals(jsonObject.getString("status"))) {
                  // Both username and nickname on the cached user take the new value and are
                  // persisted. This is skipped when no user is loaded.
                  if (mApp.getCurrentUser() != null) {
                    mApp.getCurrentUser().setUsername(nickname);
                    mApp.getCurrentUser().setNickname(nickname);
                    mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser());
                  }
                  showTipRes(R.drawable.ic_success_white, R.string.modify_nickname_success, true);
                  // The handler's FINISH case returns nickname to the caller and closes the screen
                  // two seconds after the success tip.
                  handler.sendEmptyMessageDelayed(LOAD_DATA_FINISH, 2000);
                } else {
                  String error = jsonObject.getString("msg");
                  // A non-empty server message is shown verbatim. Otherwise the generic error
                  // string is shown.
                  if (!TextUtils.isEmpty(error)) {
                    showTipText(R.drawable.ic_alert_white, error, true);
                  } else {
                    showTipRes(R.drawable.ic_alert_white, R.string.modify_nickname_error, true);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
                showTipRes(R.drawable.ic_alert_white, R.string.modify_nickname_error, true);
              }
            } else {
              // An empty response body is treated as a failure.
              showTipRes(R.drawable.ic_alert_white, R.string.modify_nickname_error, true);
            }
          }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Abandons a save still in flight when the screen is destroyed.
    if (requestHandler != null) {
      requestHandler.cancel();
    }
  }

  /**
   * Shows the shared dialog with a string resource, recreating it if null. The three tip helpers
   * differ only in text source (resource id or String) and in show versus showWithListener.
   */
  private void showTipRes(int icon, int msg, boolean autoDismiss) {
    if (loadingDialog == null) {
      loadingDialog = new TipDialog(this);
    }
    loadingDialog.setIconResource(icon);
    loadingDialog.getText().setText(msg);
    loadingDialog.setAutoDismiss(autoDismiss);
    loadingDialog.show();
  }

  /**
   * Same as showTipRes, but shows the dialog with a hide listener attached.
   */
  private void showTipWithListener(int icon, int msg, boolean autoDismiss, TipDialog.OnHideListener listener) {
    if (loadingDialog == null) {
      loadingDialog = new TipDialog(this);
    }
    loadingDialog.setIconResource(icon);
    loadingDialog.getText().setText(msg);
    loadingDialog.setAutoDismiss(autoDismiss);
    loadingDialog.showWithListener(listener);
  }

  /**
   * Takes the text as a String so server messages can be shown directly.
   */
  private void showTipText(int icon, String msg, boolean autoDismiss) {
    if (loadingDialog == null) {
      loadingDialog = new TipDialog(this);
    }
    loadingDialog.setIconResource(icon);
    loadingDialog.getText().setText(msg);
    loadingDialog.setAutoDismiss(autoDismiss);
    loadingDialog.show();
  }

/**
 * Maps a status code to an icon, a text and a dismiss mode. LOADING stays on screen and the others
 * auto-dismiss. EXCEPTION and Wifi_EXCEPTION show the same text. An unlisted code such as
 * LOAD_DATA_EMPTY only sets autoDismiss and shows nothing.
 */
public void showLoading(int type) {
  loadingDialog.setAutoDismiss(true);
  switch (type){
    case LOAD_DATA_LOADING:
      loadingDialog.setIconResource(R.drawable.rotate_loading_white);
      loadingDialog.getText().setText(R.string.tip_proceed);
      loadingDialog.setAutoDismiss(false);
      loadingDialog.show();
      break;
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
    case LOAD_DATA_EXCEPTION:
      loadingDialog.setIconResource(R.drawable.ic_alert_white);
      loadingDialog.getText().setText(R.string.tip_load_wifi_failure);
      loadingDialog.setAutoDismiss(true);
      loadingDialog.show();
      break;
    case LOAD_DATA_Wifi_EXCEPTION:
      loadingDialog.setIconResource(R.drawable.ic_alert_white);
      loadingDialog.getText().setText(R.string.tip_load_wifi_failure);
      loadingDialog.setAutoDismiss(true);
      loadingDialog.show();
      break;
  }
}
}
