/*
 * Shows the logged-in user's profile (avatar, nickname, sex, location, signature) and
 * account-binding icons, and opens an editor screen for each field with startActivityForResult,
 * refreshing the matching label when the result arrives. onResume copies the id, binding flags and
 * phone from mApp.getCurrentUser() into fields, then initContent redraws every row from the user
 * and those fields. Changing the avatar is a chain: the image picker (request 9), then startCrop,
 * which writes the target file into avatarFile, then the Crop result, then uploadAvatar, then
 * upload. upload posts the file and, on success, stores the returned URL on the user. The
 * inherited httpHandler holds that upload request and is cancelled in onPause.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.CryptoUtils;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StorageUtils;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.soundcloud.android.crop.Crop;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MineEditInfoActivity extends BaseActivity {

	public static final int REQUEST_AVATAR = 0;
	/**
	 * Codes for the field editors; onActivityResult switches on these values to know which label
	 * to refresh.
	 */
	public static final int REQUEST_NAME = 1;
	public static final int REQUEST_SEX = 2;
	public static final int REQUEST_LOCATION = 3;
	public static final int REQUEST_SIGNATURE = 4;

	@ViewInject(R.id.title_title)
	private TextView titleView;

	@ViewInject(R.id.avatar)
	private RelativeLayout avatarLayout;

	@ViewInject(R.id.name)
	private RelativeLayout nameLayout;

	@ViewInject(R.id.sex)
	private RelativeLayout sexLayout;

	@ViewInject(R.id.location)
	private RelativeLayout locationLayout;

	@ViewInject(R.id.signature)
	private RelativeLayout signatureLayout;

	@ViewInject(R.id.avatar_view)
	private CircleImageView avatarView;

	@ViewInject(R.id.nickname_txt)
	private TextView nicknameText;

	@ViewInject(R.id.sex_txt)
	private TextView sexText;

	@ViewInject(R.id.location_txt)
	private TextView locationText;

	@ViewInject(R.id.sign_txt)
	private TextView signText;

	@ViewInject(R.id.setting_bind)
	private RelativeLayout bindLayout;
	@ViewInject(R.id.setting_bind_mobile)
	private ImageView bindMobileIcon;
	@ViewInject(R.id.setting_bind_weixin)
	private ImageView weixinIcon;
	@ViewInject(R.id.setting_bind_qq)
	private ImageView qqIcon;
	@ViewInject(R.id.setting_bind_weibo)
	private ImageView weiboIcon;

	/**
	 * Binding flags: initContent treats 0 as unbound and any other value as bound; they are filled
	 * in onResume.
	 */
	private int bindWeixin, bindQq, bindWeibo;
	/**
	 * An empty or null phone draws the mobile icon as unbound.
	 */
	private String phone;

	/**
	 * Set in onResume and sent as the "id" extra to the location, signature and binding screens.
	 */
	private int userId;
	/**
	 * Last values returned by the editors; location is also reset by initContent from the current
	 * user, or "" when the user has none.
	 */
	private String signature;
	private String sex;
	private String username;
	private String location;
    
	/**
	 * onActivityResult matches the literal 22, which equals this code.
	 */
	private static final int REQUEST_BIND = 22;
	
	/**
	 * The activity itself; it is cast to Activity for TipDialog and Crop.
	 */
	private Context context = this;
	/**
	 * Crop output file, set by startCrop and read by uploadAvatar and upload; it stays null until
	 * a picture has been picked and cropped.
	 */
	File avatarFile;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_edit_info);
		// Injection must come before initContent, which writes to the injected views.
		ViewUtils.inject(this);
		// At this point the binding fields still hold their defaults (0 and null), so all icons
		// start unbound; onResume follows and redraws them from the user.
		initContent();
	}

	public void initContent() {
		titleView.setText(R.string.mine_edit_info);

		// Without a current user the profile labels keep their layout defaults and only the
		// binding icons are set.
		if (mApp.getCurrentUser() != null) {

			if (!TextUtils.isEmpty(mApp.getCurrentUser().getAvatar())) {

				Glide.with(context).load(mApp.getCurrentUser().getAvatar()).into(avatarView);

			}

			nicknameText.setText(mApp.getCurrentUser().getUsername());

			// getSex() must be non-null, since equals is called on its result; "female" maps to 女,
			// "male" to 男, and any other value to 保密.
			if (mApp.getCurrentUser().getSex().equals("female")) {
				sexText.setText("女");

			} else if (mApp.getCurrentUser().getSex().equals("male")) {
				sexText.setText("男");

			} else {
				sexText.setText("保密");

			}

			if (!TextUtils.isEmpty(mApp.getCurrentUser().getLocation())) {
				location = mApp.getCurrentUser().getLocation();

			} else {

				location = "";
			}

			locationText.setText(location);

			signText.setText(mApp.getCurrentUser().getSignature());

			// This overwrites the username set above, so the label ends up showing the nickname.
			nicknameText.setText(mApp.getCurrentUser().getNickname());

		}
		if (bindWeixin == 0) {
			NetworkUtils.setUnboundState(weixinIcon);
		}else {
			NetworkUtils.setBoundState(weixinIcon);
		}
		if (bindQq == 0) {
			NetworkUtils.setUnboundState(qqIcon);
		}else {
			NetworkUtils.setBoundState(qqIcon);
		}
		if (bindWeibo == 0) {
			NetworkUtils.setUnboundState(weiboIcon);
		}else {
			NetworkUtils.setBoundState(weiboIcon);
		}
		if (TextUtils.isEmpty(phone)) {
			NetworkUtils.setUnboundState(bindMobileIcon);
		}else {
			NetworkUtils.setBoundState(bindMobileIcon);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cases are chosen by requestCode only; except for the crop case, resultCode is not
		// checked, so a cancelled editor with data still updates the labels.
		switch (requestCode) {
		case REQUEST_NAME:
			if (data != null) {
				// Assumes the returned intent carries extras; if the name is missing the label
				// shows the previous username field, which may be null.
				String name = data.getExtras().getString("username");
				if (name != null) {

					this.username = name;
				}
				nicknameText.setText(username);
			}
			break;
		case REQUEST_SEX:

			if (data != null) {
				String sex = data.getExtras().getString("sex");

				if (sex != null) {

					this.sex = sex;
				}

				// The label is rebuilt from the current user's sex, not from the returned extra;
				// the extra is only kept in the sex field.
				if (mApp.getCurrentUser().getSex().equals("female")) {
					sexText.setText("女");

				} else if (mApp.getCurrentUser().getSex().equals("male")) {
					sexText.setText("男");

				} else {
					sexText.setText("保密");

				}

			}
			break;
		case REQUEST_LOCATION:

			if (data != null) {

				String location = data.getStringExtra("location");

				if (location != null) {

					// A missing or empty location keeps the previous value on screen.
					if (!TextUtils.isEmpty(location)) {
						this.location = location;
					}
				}

				locationText.setText(this.location);
			}
			break;
		case REQUEST_SIGNATURE:

			if (data != null) {

				String sign = data.getExtras().getString("signature");
				// An empty returned signature leaves both the field and the label unchanged.
				if (!TextUtils.isEmpty(sign)) {

					this.signature = sign;
					signText.setText(sign);
				}

			}
			break;
			case Crop.REQUEST_CROP:
				// uploadAvatar reads avatarFile, which startCrop set before launching the crop.
				if (resultCode == RESULT_OK) {
					uploadAvatar();
				}
				break;
			// Binding screen result (REQUEST_BIND); onActivityResult runs before onResume, which
			// then redraws all four icons through initContent from refreshed fields.
			case 22:
				User user= mApp.getCurrentUser();
				if (user!=null) {
					if (user.getBindWeixin()==0) {
						weixinIcon.setImageResource(R.drawable.ic_unbind_weixin);
					}else {
						weixinIcon.setImageResource(R.drawable.ic_bind_weixin);
					}
					if (bindQq==0) {
						qqIcon.setImageResource(R.drawable.ic_unbind_qq);
					}else {
						qqIcon.setImageResource(R.drawable.ic_bind_qq);
					}
					if (bindWeibo==0) {
						weiboIcon.setImageResource(R.drawable.ic_unbind_weibo);
					}else {
						weiboIcon.setImageResource(R.drawable.ic_bind_weibo);
					}
				}
				break;
			case 9:
				if (data == null) {
					return;
				}
				// Only the first picked image is cropped; an empty or missing list does nothing.
				ArrayList<TagPic> resultList = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
				if (resultList != null && resultList.size() > 0) {
					startCrop(resultList.get(0));
				}
				break;	
		}
	}

	@OnClick(R.id.title_close)
	public void onFinish(View v) {
		finish();
	}

	private void startCrop(TagPic pic) {
		// A random five-character prefix gives each crop a fresh file name in the temp directory,
		// for example "a1b2cphoto.jpg".
		avatarFile = new File(StorageUtils.getTempDir(getApplicationContext()), CryptoUtils.randomString(5)+"photo.jpg");
		// asSquare fixes a square aspect ratio; the result comes back to onActivityResult under
		// Crop.REQUEST_CROP.
		Crop.of(Uri.fromFile(new File(pic.getMinDir())), Uri.fromFile(avatarFile)).asSquare().start((Activity) context);
	}
	
	/**
	 * The five profile rows are told apart by their view tag ("avatar", "username", "sex",
	 * "location", "signature"), while address and security are told apart by view id; the tags
	 * must match the layout.
	 */
	@OnClick({  R.id.avatar, R.id.name, R.id.sex, R.id.location, R.id.signature ,R.id.address, R.id.security})
	public void onClick(View v) {

		if (v.getTag() != null && v.getTag().equals("avatar")) {

			
			Intent intent = new Intent(context,MultiImageSelectorActivity.class);
			intent.putExtra("select_count_mode", 0);
			// Request code 9 is the picker case in onActivityResult.
			startActivityForResult(intent, 9);
		}

		if (v.getTag() != null && v.getTag().equals("username")) {

			Intent intent = new Intent(this, MineEditNameActivity.class);

			// The name and sex editors take the id straight from the current user, which must be
			// non-null here.
			intent.putExtra("id", mApp.getCurrentUser().getId());
			intent.putExtra("username", mApp.getCurrentUser().getUsername());
			startActivityForResult(intent, REQUEST_NAME);
		}
		if (v.getTag() != null && v.getTag().equals("sex")) {

			Intent intent = new Intent(this, MineEditSexActivity.class);

			intent.putExtra("id", mApp.getCurrentUser().getId());
			intent.putExtra("sex", mApp.getCurrentUser().getSex());

			startActivityForResult(intent, REQUEST_SEX);

		}
		if (v.getTag() != null && v.getTag().equals("location")) {

			Intent intent = new Intent(this, MineEditLocationActivity.class);

			// The location and signature editors use the userId cached in onResume.
			intent.putExtra("id", userId);

			intent.putExtra("location", mApp.getCurrentUser().getLocation());

			startActivityForResult(intent, REQUEST_LOCATION);

		}

		if (v.getTag() != null && v.getTag().equals("signature")) {

			Intent intent = new Intent(this, MineEditSignatureActivity.class);

			intent.putExtra("id", userId);

			intent.putExtra("signature", mApp.getCurrentUser().getSignature());

			startActivityForResult(intent, REQUEST_SIGNATURE);

		}
		if (v.getId()==R.id.address) {
			ActivityNavigator.openAddress(this);
		}
		if (v.getId()==R.id.security) {
			startActivity(new Intent(this, SettingAccountSecurityActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mApp.getCurrentUser() != null) {

			// Fields are refreshed on every resume, so changes made on the binding screen show up
			// when it returns.
			userId = mApp.getCurrentUser().getId();
			bindWeixin=mApp.getCurrentUser().getBindWeixin();
			bindQq= mApp.getCurrentUser().getBindQq();
			bindWeibo=mApp.getCurrentUser().getBindWeibo();
			phone= mApp.getCurrentUser().getPhone();
		}
		initContent();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels an avatar upload still in progress when the screen is left.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void upload()  {
		
		final TipDialog dialog = new TipDialog((Activity) context);
		// The loading dialog is dismissed first in both callbacks before any result dialog is
		// shown.
		dialog.showWithIcon(R.drawable.rotate_loading_white, R.string.tip_proceed, false);

		RequestParams params = new RequestParams();
		params.addBodyParameter("imgFile", avatarFile, "image/jpeg");

		// The token is sent only for a logged-in user; the file part is always sent.
		if (mApp.isLogin()) {
			String token = mApp.getAccessTokenManager().getToken();
			params.addBodyParameter("token", token);
		}

		
		httpHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.HTTP_METHOD, "http://upload.appserver.example/app/upfile_api.php?filetype=avatar",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						new TipDialog((Activity) context).showWithIcon(R.drawable.ic_alert_white,
								R.string.modify_avatar_error, true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dialog.dismiss();
						String data = response.result;

						if (!TextUtils.isEmpty(data)) {
							JSONObject object;
							try {
								object = new JSONObject(data);
								// The response must be JSON with "status"; "success" must come
								// with "url", otherwise "msg" is shown. A malformed body or an
								// empty one gives the generic avatar error.
								if ("success".equals(object.getString("status"))) {

									String avatarUrl = object.getString("url");

									if (mApp.getCurrentUser() != null) {
										mApp.getCurrentUser().setAvatar(avatarUrl);
										
										// Saving the user persists the new avatar URL beyond this
										// screen.
										mApp.getAccessTokenManager().saveUser(mApp.getCurrentUser());

									}
									new TipDialog((Activity) context).showWithIcon(R.drawable.ic_success_white,
											R.string.modify_avatar_success, true);

									// The image is reloaded only for a non-empty URL, so the old
									// avatar stays shown otherwise.
									if (!TextUtils.isEmpty(avatarUrl)) {
										Glide.with(context).load(avatarUrl).into(avatarView);
										
									}

								} else {
									// 更新失败
									String status = object.getString("msg");
									new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, status,
											true);

								}
							} catch (JSONException e) {

								new TipDialog((Activity) context).showWithIcon(R.drawable.ic_alert_white,
										R.string.modify_avatar_error, true);

							}
						} else {
							new TipDialog((Activity) context).showWithIcon(R.drawable.ic_alert_white,
									R.string.modify_avatar_error, true);

						}

					}

				});
	}

	public void uploadAvatar() {
		// Guards run in order: a picked file first, then connectivity; either failure shows a
		// toast and sends nothing.
		if (avatarFile == null) {
			// 为空时无法获取头像图片
			NetworkUtils.showToast(getApplicationContext(), "请选择图片");
			return;
		}
		// 网络是否可用
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			NetworkUtils.showToastRes(getApplicationContext(), R.string.network_not_connect);
			return;
		}
		upload();
	}
	@OnClick(R.id.setting_bind)
	public void onbindClick(View v) {
		// Logged-out users are sent to login instead of the binding screen.
		if (!mApp.isLogin()) {
			LoginHelper.openLogin(this);
			return;
		}
		Intent intent=new Intent(this, SettingBindActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("bindQq", bindQq);
		intent.putExtra("bindWeibo", bindWeibo);
		// The binding screen receives the cached flags; the Weixin flag is passed under the key
		// "bindWx".
		intent.putExtra("bindWx", bindWeixin);
		intent.putExtra("phone", phone);
		startActivityForResult(intent, REQUEST_BIND);
		
	}
}
