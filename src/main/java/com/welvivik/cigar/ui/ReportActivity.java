/*
 * Lets the user report the content whose id arrives as the "id" extra. Checking a radio button
 * sets the cause to that button's label, and non-empty text in the content field replaces it when
 * submitting; with no cause at all a tip is shown and nothing is sent. The submit sends cid, cause
 * and, when logged in, the access token as query parameters in a POST, then shows a success tip
 * that finishes the screen when hidden, the server's message, or a generic failure tip.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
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

public class ReportActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		ViewUtils.inject(this);
		// A missing extra yields 0, which is still sent as cid "0".
		reportId = getIntent().getIntExtra("id", 0);
		titleView.setText("举报内容");
		init();
	}

	private void init() {
		reasonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton)findViewById(checkedId);
				// The cause always holds the label of the most recently checked button.
				reportCause = radioButton.getText().toString();
			}
		});
	}

	@OnClick(R.id.title_finish)
	public void onFinish(View view) {
		finish();
	}

	@OnClick(R.id.submit)
	public void onSubmit(View view) {
		// Typed text wins over the radio choice; e.g. picking a reason and typing "spam" sends
		// "spam", and since reportCause is overwritten, the radio label is not restored by later
		// clearing the text.
		if(!StringUtils.isEmpty(contentEdit.getText().toString())) {
			reportCause = contentEdit.getText().toString();
		}

		// reportCause starts as "", so with neither a radio choice nor text the tip is shown and
		// no request goes out.
		if(StringUtils.isEmpty(reportCause)) {
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请选择举报类型", true);
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", reportId + "");
		params.addQueryStringParameter("cause", reportCause);

		BaseApplication application = (BaseApplication) ((BaseActivity)context).getApplication();
		// Without a login the request is sent with no token parameter.
		if(application.isLogin()) {
			String token = application.getAccessTokenManager().getToken();
			params.addQueryStringParameter("token", token);
		}

		HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.example/app/content.php?action=inform", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// An empty body shows no tip at all.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// getString throws JSONException when "status" or, below, "msg" is
						// missing, which ends in the generic failure tip.
						if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
							new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "举报成功", true, new TipDialog.OnHideListener() {
								@Override
								public void onHide() {
									finish();
								}
							});
						} else {
							String message = jsonObject.getString("msg");
							// An empty server message falls back to the generic failure text.
							if(TextUtils.isEmpty(message)){
								new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
							}else{
								new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, message, true);
							}
						}
					} catch (JSONException e) {
						new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
					}
				}
			}
		});
	}

	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.radioGroup)
	private RadioGroup reasonRadioGroup;
	@ViewInject(R.id.content)
	private EditText contentEdit;
	private Context context = this;
	int reportId;
	/**
	 * Starts empty so onSubmit can tell that nothing was chosen or typed.
	 */
	String reportCause = "";
}
