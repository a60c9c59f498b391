/*
 * Lets the user pick male or female. Each tap updates the check marks and immediately saves the
 * choice to the server as 1 for male or 2 otherwise, with the access token when one is held. Two
 * fields track the value: sex is the current selection, and savedSex is the last value the server
 * accepted, starting as the intent's value. A successful save updates and stores the current user,
 * and two seconds later returns sex to the caller. Leaving by back or the title button returns
 * savedSex instead.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MineEditSexActivity extends BaseActivity {

  @ViewInject(R.id.title_title) private TextView titleView;
  @ViewInject(R.id.title_left) private LinearLayout backLayout;
  @ViewInject(R.id.mine_edit_sex_male) private RelativeLayout maleLayout;
  @ViewInject(R.id.mine_edit_sex_female) private RelativeLayout femaleLayout;
  @ViewInject(R.id.mine_edit_sex_maleImg) private ImageView maleCheck;
  @ViewInject(R.id.mine_edit_sex_femaleImg) private ImageView femaleCheck;

  private int userId;
  /**
   * Current selection, set by ToggleSex. It is null if the intent carried no "sex" extra.
   */
  private String sex;
  /**
   * Last value confirmed by the server. It is what the caller receives when the screen is left
   * without a successful save.
   */
  private String savedSex;
  private TipDialog loadingDialog;
  /**
   * Latest save request. It is cancelled before each new save and in onDestroy.
   */
  private HttpHandler saveRequest;

  private Handler handler = new Handler() {
    public void handleMessage (Message msg) {
      super.handleMessage(msg);
      // 3: save finished, return the chosen sex to the caller
      if (msg.what == 3) {
        Intent data = new Intent();
        data.putExtra("sex", sex);
        setResult(RESULT_OK, data);
        finish();
      }
    }
  };

  /**
   * Shows the check for "male" or "female" and hides the other one. Any other string hides both.
   * The value is stored in sex either way, so proceedSave later maps an unknown value to 2. A null
   * argument would throw, which initContent avoids by checking first.
   */
  public void ToggleSex(String s_sex) {
    if (s_sex.equals("male")) {
      maleLayout.setTag(true);
      femaleLayout.setTag(false);
      maleCheck.setVisibility(View.VISIBLE);
      femaleCheck.setVisibility(View.GONE);
    } else if (s_sex.equals("female")) {
      maleLayout.setTag(false);
      femaleLayout.setTag(true);
      maleCheck.setVisibility(View.GONE);
      femaleCheck.setVisibility(View.VISIBLE);
    } else {
      maleLayout.setTag(false);
      femaleLayout.setTag(false);
      maleCheck.setVisibility(View.GONE);
      femaleCheck.setVisibility(View.GONE);
    }
    sex = s_sex;
  }

  public void initContent() {
    titleView.setText(R.string.edit_sex);
    // No check mark is shown when no sex was passed in.
    if (!TextUtils.isEmpty(sex)) {
      ToggleSex(sex);
    }
  }

  /**
   * Returns savedSex, not the current selection, so a tap whose save failed is not reported to the
   * caller.
   */
  public void onBackPressed() {
    Intent data = new Intent();
    data.putExtra("sex", savedSex);
    setResult(RESULT_OK, data);
    finish();
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mine_edit_sex);
    ViewUtils.inject(this);
    userId = getIntent().getIntExtra("id", 0);
    sex = getIntent().getStringExtra("sex");
    // Both fields start equal, so leaving without a successful save returns the original value.
    savedSex = sex;
    initContent();
  }

  /**
   * Same result as back: savedSex is returned and the screen closes.
   */
  @OnClick(R.id.title_left)
  public void onFinish(View view) {
    Intent data = new Intent();
    data.putExtra("sex", savedSex);
    setResult(RESULT_OK, data);
    finish();
  }

  @OnClick(R.id.mine_edit_sex_male)
  public void onMaleClick(View view) {
    // A tap saves immediately; there is no separate confirm step.
    ToggleSex("male");
    proceedSave();
  }

  @OnClick(R.id.mine_edit_sex_female)
  public void onFemaleClick(View view) {
    ToggleSex("female");
    proceedSave();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // cancels the request handler inherited from BaseActivity
    if (httpHandler != null) {
      httpHandler.cancel();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels the save request before the base teardown.
    if (saveRequest != null) {
      saveRequest.cancel();
    }
    super.onDestroy();
  }

  public void proceedSave() {
    // When offline, returns silently with no tip, although the check marks have already changed.
    if (!NetworkUtils.isNetworkAvailable(this)) return;
    if (saveRequest != null) {
      saveRequest.cancel();
    }
    // "male" gives 1 and "female" gives 2. Any other value also gives 2.
    int s = sex.equals("male") ? 1 : 2;

    // Non-dismissing progress tip, replaced by the result tip.
    showTipRes(R.drawable.rotate_loading_white, R.string.tip_proceed, false);

    RequestParams params = new RequestParams();
    params.addQueryStringParameter("sex", String.valueOf(s));
    if (mApp.getAccessTokenManager().hasToken()) {
      params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
    }

    saveRequest = HttpUtilsHolder.getHttpUtils().send(
        AppConstants.REQUEST_METHOD, "http://api.appserver.example/app/sign.php?action=edit", params, new RequestCallBack<String>() {
          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
            String rets = responseInfo.result;

            if (!TextUtils.isEmpty(rets)) {
              try {
                JSONObject jsonObject = new JSONObject(rets);
                if ("success".equals(jsonObject.getString("status"))) {
                  // savedSex changes only here, so back or the title button after success returns
                  // the new value.
                  savedSex = sex;
                  if (mApp.getCurrentUser() != null) {
                    mApp.getCurrentUser().setSex(sex);
                    mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser());
                  }
                  showTipRes(R.drawable.ic_success_white, R.string.modify_sex_success, true);
                  // Message 3 is the handler's finish case, which returns sex and closes the
                  // screen two seconds after the success tip.
                  handler.sendEmptyMessageDelayed(3, 2000);
                } else {
                  // getString throws JSONException when "msg" or "status" is absent, and the catch
                  // shows the generic error.
                  String error = jsonObject.getString("msg");
                  if (!TextUtils.isEmpty(error)) {
                    showTipText(R.drawable.ic_alert_white, error, true);
                  } else {
                    showTipRes(R.drawable.ic_alert_white, R.string.modify_sex_error, true);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
                showTipRes(R.drawable.ic_alert_white, R.string.modify_sex_error, true);
              }
            }else {
              showTipRes(R.drawable.ic_alert_white, R.string.modify_sex_error, true);
            }
          }

          @Override
          public void onLoading(long total, long current, boolean isUploading) {
          }

          @Override
          public void onStart() {
          }

          @Override
          public void onFailure(HttpException error, String message) {
            // On failure savedSex keeps its old value, so leaving returns the previous sex.
            showTipRes(R.drawable.ic_alert_white, R.string.modify_sex_error, true);
          }
        });

  }

  /**
   * The dialog is created lazily here, because onCreate does not create it. Each call overwrites
   * the previous icon and text.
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

  private void showTipText(int icon, String msg, boolean autoDismiss) {
    if (loadingDialog == null) {
      loadingDialog = new TipDialog(this);
    }
    loadingDialog.setIconResource(icon);
    loadingDialog.getText().setText(msg);
    loadingDialog.setAutoDismiss(autoDismiss);
    loadingDialog.show();
  }


}
