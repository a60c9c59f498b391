/*
 * Loads the user's invite data and shows the code, the invite count and the earned points, with
 * options to share and to enter another user's code. init() fetches the data into the inviteData
 * field, which both showInviteData and the share button read; retry re-runs init. onSave sends the
 * typed code as a separate request and, on success, hides the input row without reloading the
 * screen.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.InviteData;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * My invite code with its share link (user_relation.php?action=myinvitecode), and, while nobody has
 * invited me yet, a field to enter someone else's code (action=inputinvitecode).
 */
public class InviteCodeActivity extends BaseActivity {
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;
	@ViewInject(R.id.invite_code)
	private TextView codeView;
	@ViewInject(R.id.invite_num)
	private TextView numView;
	@ViewInject(R.id.invite_integral)
	private TextView integralView;
	@ViewInject(R.id.input_wrap)
	private ViewGroup inputWrap;
	@ViewInject(R.id.input)
	private EditText codeInput;

	private Context context;
	private InviteData inviteData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		ViewUtils.inject(this);
		context = this;
		titleView.setText(getString(R.string.invite_title));
		init();
	}

	public void init() {
		loadableContainer.showLoadingView();
		loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				init();
			}
		});
		// The same callback type serves both requests; this load uses only onInviteData and error.
		CigarApi.InviteApi.loadMyInviteCode((Activity) context, new CigarApi.InviteCallback() {
			@Override
			public void onInviteData(InviteData data) {
				inviteData = data;
				// The data is stored before showInviteData runs, because that method and onShare
				// both read the field.
				loadableContainer.showLoadingOverlay();
				showInviteData();
			}

			@Override
			public void error(String error) {
				loadableContainer.showFailed(error);
			}

			@Override
			public void success(String msg) {
			}
		});
	}

	private void showInviteData() {
		codeView.setText(inviteData.getInvitecode());
		numView.setText(getString(R.string.invite_num, inviteData.getInvitenum()));
		integralView.setText(getString(R.string.invite_integral, inviteData.getIntegral()));
		// inviteuid is who invited me: once set, a code has been entered and can't be changed.
		inputWrap.setVisibility(inviteData.getInviteuid() == 0 ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.title_return)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.share)
	public void onShare(View v) {
		// Title, text and link all come from the fields stored by the last successful load.
		ShareDialog.showShareDialog((Activity) context, inviteData.getInviteTitle(), inviteData.getInviteContent(),
				inviteData.getShareurl(), ShareDialog.buildShareImage(context, null));
	}

	@OnClick(R.id.save)
	public void onSave(View v) {
		// Surrounding spaces are trimmed, so input made only of spaces counts as empty and is
		// rejected with a tip before any request is sent.
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, getString(R.string.invite_input_empty), true);
			return;
		}
		// The loading dialog is kept in a variable so the success path can reuse it for the result
		// message instead of opening a second dialog.
		final TipDialog loading = new TipDialog((Activity) context)
				.showMessage(R.drawable.rotate_loading_white, getString(R.string.invite_submitting), false);
		CigarApi.InviteApi.inputInviteCode((Activity) context, code, new CigarApi.InviteCallback() {
			@Override
			public void onInviteData(InviteData data) {
			}

			@Override
			public void error(String error) {
				// On failure the loading dialog is closed and the server's message is shown in a
				// new dialog.
				loading.dismiss();
				new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, error, true);
			}

			@Override
			public void success(String msg) {
				loading.showMessage(R.drawable.ic_success_white, msg, true);
				// Hiding the row here gives the same result showInviteData reaches once an inviter
				// is set, without fetching the data again.
				inputWrap.setVisibility(View.GONE);
			}
		});
	}
}
