/*
 * Shows a form for reporting another user and posts the chosen reason to the server. The reason
 * comes from the radio group, or from the free-text box if that is not empty. onCreate must inject
 * the views before init() runs, since init() registers its listener on the injected radio group.
 * onSubmit sends the reported user's id, the reason and, when logged in, the access token as query
 * parameters. Every outcome is shown in a TipDialog; only a success status closes the activity,
 * once that dialog hides.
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

public class ReportUserActivity extends BaseActivity {
	
	@ViewInject(R.id.title_title)
	private TextView titleView;
	
	@ViewInject(R.id.radioGroup)
	private RadioGroup reasonGroup;
	
	@ViewInject(R.id.content)
	private EditText contentEdit;
	
	/**
	 * Kept as a field so the anonymous callbacks can cast it to Activity for TipDialog and to
	 * BaseActivity to reach the application.
	 */
	private Context context = this;
	
	/**
	 * Stays empty until a radio button is checked or free text is entered, which is what the empty
	 * check in onSubmit tests for.
	 */
	String cause = "";
	
	/**
	 * Falls back to 0 when the launching intent has no "id" extra, and 0 is then sent as the uid.
	 */
	int reportUserId;
	
	private void init() {
		reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // The checked id is resolved through the activity's own layout, and the button's
                // label becomes the reason text that is sent.
                RadioButton radio = (RadioButton) findViewById(checkedId);
                cause = radio.getText().toString();
                    
            }
        });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_user);
		// The annotated view fields stay null until this call, so setting the title and calling
		// init() must come after it.
		ViewUtils.inject(this);
		
		reportUserId = getIntent().getIntExtra("id", 0);
		titleView.setText("举报用户");
		init();
	}

	@OnClick(R.id.title_left)
    public void onFinish(View view) {
		finish();
	}
	
	@OnClick(R.id.submit)
	public void onSubmit(View view) {
		
		// free text overrides the selected reason
		if (!StringUtils.isEmpty(contentEdit.getText().toString())) {
			cause = contentEdit.getText().toString();
		}
		
		// With no radio choice and no text the user only gets an alert, and no request is made.
		if (StringUtils.isEmpty(cause)) {
		    new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "请选择举报类型", true);
		    return;
		}
		
		RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("uid", String.valueOf(reportUserId));
        rp.addQueryStringParameter("cause", cause);
        
        // Anonymous users are still allowed to report; the token parameter is simply left out of
        // the request.
        BaseApplication mcontext = (BaseApplication) ((BaseActivity) context).getApplication();
        if (mcontext.isLogin()) {
            rp.addQueryStringParameter("token", mcontext.getAccessTokenManager().getAccessToken());
        }
        
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://api.cigarapp.example/app/member.php?action=inform",
                rp, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String json = responseinfo.result;
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jobj = new JSONObject(json);
                                // The status field is compared without regard to case, so
                                // "SUCCESS" also counts; the activity finishes only after the
                                // success dialog hides.
                                if ("success".equalsIgnoreCase(jobj.getString("status"))) {
                                    new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "举报成功", true,
                                            new TipDialog.OnHideListener() {

                                                @Override
                                                public void onHide() {
                                                    finish();
                                                }
                                            });
                                } else {
                                    // A missing "msg" key makes getString throw, which lands in
                                    // the catch below and shows the generic failure text.
                                    String msg = jobj.getString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
                                    } else {
                                        new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, msg, true);
                                    }
                                    
                                }
                            } catch (JSONException e) {
                                new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, "举报失败", true);
                            }
                        }
                    }
                });
	}
	
}
