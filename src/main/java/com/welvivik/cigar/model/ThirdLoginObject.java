/*
 * Drives sign-in, account binding and unbinding for one activity through password, mobile code, or
 * QQ, WeChat and Weibo authorization via the Umeng share SDK. Each path builds a LoginObject,
 * shows the loading dialog, and calls LoginHelper.signIn with an action string ("login",
 * "loginMobile", "bind" or "unbind"). The inner callback dismisses the dialog, substitutes a fixed
 * message for an empty error, and forwards to mLoginCallback, mBindCallback or mUnBindCallback.
 * The context must be an Activity, and a BaseActivity for ini, which must run before the
 * third-party logins so activity results reach the SDK. The isBind flag decides whether
 * third-party data binds or logs in.
 */
package com.welvivik.cigar.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseActivity.OnActivityResultListener;
import com.welvivik.cigar.model.NotifyMsg.Relate;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.LoginHelper.LoginCallback;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yzl.ciger.R;

import java.util.Map;

public class ThirdLoginObject {
	
	
	/**
	 * Holds the most recent request; every entry point replaces it with a new LoginObject.
	 */
	LoginObject mLoginObject ;
	TipDialog mTipDialog;
	Relate mRelate;
	Context mContext;
	/**
	 * When true, third-party authorization results are sent to bind instead of login.
	 */
	boolean isBind=false;
	
	/**
	 * Default login result handler: shows the error text, or on success sets RESULT_OK and
	 * finishes the hosting activity; setLoginCallback replaces it, and exceptions from the
	 * Activity cast are swallowed.
	 */
	LoginCallback mLoginCallback = new LoginCallback(){

		@Override
		public void error(String error) {
			try {
				NetworkUtils.showMessage(mContext, error);
				
			} catch (Exception e) {
			}
			
		}

		@Override
		public void success() {
			try {
				((Activity)mContext).setResult(Activity.RESULT_OK);
				((Activity)mContext).finish();
			} catch (Exception e) {
			}
		}
		
	};
	
	/**
	 * Both stay null until set; bind and unbind then drop their results silently because they
	 * check for null.
	 */
	LoginCallback mBindCallback;
	LoginCallback mUnBindCallback;

	

	
	
	BaseApplication mApp;

	/**
	 * Casts the context to Activity for the dialog, so a non-Activity context throws here, and
	 * casts the application context to BaseApplication to read the push token.
	 */
	public ThirdLoginObject(Context mContext) {
		super();
		this.mContext = mContext;
		mApp=(BaseApplication) this.mContext.getApplicationContext();
		 mTipDialog = new TipDialog((Activity)this.mContext);
		 mLoginObject =new  LoginObject();
	}

 

 

	/**
	 * Sends lo with action "bind"; on either outcome the dialog is dismissed before mBindCallback
	 * is notified.
	 */
	public void bind(LoginObject lo){
		
		
		mTipDialog.showWithIcon(R.drawable.rotate_loading_white,R.string.loading, false);
		
		LoginHelper.signIn(mContext, lo, "bind", new LoginCallback() {
			public void error(String message){
				try {
					  mTipDialog.dismiss();
					  if(StringUtils.isEmpty(message)) message="绑定失败";
					 if(mBindCallback!=null) mBindCallback.error(message);
				} catch (Exception e) {
				}
			}
			public void success(){
				try {
					mTipDialog.dismiss();
					if(mBindCallback!=null) mBindCallback.success();
				} catch (Exception e) {
				}
			}
		});
	}

    /**
     * Builds a fresh request with username and password, device os "android", the application's
     * push token and an empty device tag, stores it as mLoginObject and runs login.
     */
    public void commonLogin( String username, String password) {
    	LoginObject lo  = mLoginObject = new LoginObject();
    				lo.setLoginname(username);
    				lo.setPassword(password);
    				lo.setDeviceos("android");
    				lo.setDevicetoken(mApp.getXingeToken());
    				lo.setDevicetag("");
    				
    				login(lo);
		
		 
	}
    
    /**
     * Same as commonLogin but with mobile number and code, routed through loginMobile.
     */
    public void commonLoginMobile( String mobile, String code) {
    	LoginObject lo  = mLoginObject = new LoginObject();
    				lo.setMobile(mobile);
    				lo.setCode(code);
    				lo.setDeviceos("android");
    				lo.setDevicetoken(mApp.getXingeToken());
    				lo.setDevicetag("");
    				
    				loginMobile(lo);
		
		 
	}

	public LoginCallback getBindCallback() {
		return mBindCallback;
	}


	public LoginCallback getLoginCallback() {
		return mLoginCallback;
	}

	public Relate getRelate() {
		return mRelate;
	}

	public LoginCallback getUnBindCallback() {
		return mUnBindCallback;
	}

	public void ini() {
		
        // Tells the SDK to authorize when fetching user info, so getPlatformInfo runs the
        // platform's authorization first.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);

		// forward activity results to the share SDK so authorization can complete
		((BaseActivity) mContext).setOnActivityResultLitener(new OnActivityResultListener() {
		    @Override
		    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    	// Exceptions from the SDK while handling the result are swallowed so the activity
		    	// result path does not crash.
		    	try {
		    		UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
				}
		    	
		     
		    }
		});
	}



	 

	public boolean isBind() {
		return isBind;
	}
	
	
	/**
	 * Fills the third-party fields (openid, access token, secret, nickname, avatar url) plus
	 * device data, with thirdtype set to "qq", "wx" or "sina" by the platform wrappers.
	 */
	public void login(final String uid,final String token,final String loginname,final String url ,final String thirdSecret, String thirdtype){
		
		
		mLoginObject = new LoginObject();
		 
		mLoginObject =new LoginObject();
				 
			mLoginObject.setLoginname(loginname);
			mLoginObject.setAvatar(url);
			mLoginObject.setThird_openid(uid);
			mLoginObject.setThird_access_token(token);
			mLoginObject.setThird_tsecret(thirdSecret);
			mLoginObject.setDeviceos("android");
			mLoginObject.setDevicetoken(mApp.getXingeToken());
			mLoginObject.setDevicetag("");
			mLoginObject.setThird_type(thirdtype);
			
		// The shared isBind flag picks the server action; for example after setBind(true),
		// wechatLogin ends in bind with thirdtype "wx".
		if(isBind){
			bind(mLoginObject);
		}
		else 	login(mLoginObject);
	}
	/**
	 * Same flow as login(LoginObject) but sends action "loginMobile".
	 */
	public void loginMobile(LoginObject lo){
		
		
		mTipDialog.showWithIcon(R.drawable.rotate_loading_white,R.string.loading, false);
		
		LoginHelper.signIn(mContext, lo, "loginMobile", new LoginCallback() {
			public void error(String message){
				try {
					  mTipDialog.dismiss();
					  if(StringUtils.isEmpty(message)) message="登录失败";
					 if(mLoginCallback!=null) mLoginCallback.error(message);
				} catch (Exception e) {
				}
			}
			public void success(){
				 // The related target is opened before the login callback runs, so the default
				 // callback finishes the activity only after that navigation starts.
				 if((mRelate!=null)) ActivityNavigator.openRelatedTarget(mContext, mRelate);
				try {
					mTipDialog.dismiss();
					if(mLoginCallback!=null) mLoginCallback.success();
				} catch (Exception e) {
				}
			}
		});
	}


	/**
	 * Entry point for an already obtained QQ token; it skips the SDK and goes straight to login or
	 * bind.
	 */
	public void qqAccessTokenLogin(String uid,String token,String loginname,String url,String thirdSecret ) {
		 login(uid,token,loginname,url,thirdSecret,"qq");
	}



	/**
	 * Asks the SDK for the QQ profile; onComplete maps it to login fields with an empty secret,
	 * onError shows the throwable's message in a toast, and onStart and onCancel do nothing.
	 */
	public void qqLogin() {
			UMShareAPI mShareAPI = UMShareAPI.get(mContext);
			
			final SHARE_MEDIA platform=SHARE_MEDIA.QQ;
			
			mShareAPI.getPlatformInfo((Activity) mContext, platform, new UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA share_media) {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
						// QQ and Weibo results are read from key "uid", while WeChat uses
						// "openid".
						String uid =data.get("uid");
						String loginname =data.get("name");
						String url =data.get("iconurl");
						String token =data.get("access_token");
						String thirdSecret="";
						qqAccessTokenLogin(uid,token,loginname,url,thirdSecret);


				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					
					Toast.makeText(mContext, "失败："+t.getMessage(), Toast.LENGTH_LONG).show();						

				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					
				}
			});
	}


	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}
	

	public void setBindCallback(LoginCallback bindCallback) {
		this.mBindCallback = bindCallback;
	}


	public void setLoginCallback(LoginCallback loginCallback) {
		this.mLoginCallback = loginCallback;
	}


	public void setRelate(Relate relate) {
		this.mRelate = relate;
	}

	public void setUnBindCallback(LoginCallback unBindCallback) {
		this.mUnBindCallback = unBindCallback;
	}


	/**
	 * Sends lo with action "unbind" and reports to mUnBindCallback after dismissing the dialog.
	 */
	public void unbind(LoginObject lo){
		
		
		mTipDialog.showWithIcon(R.drawable.rotate_loading_white,R.string.loading, false);
		
		LoginHelper.signIn(mContext, lo, "unbind", new LoginCallback() {
			public void error(String message){
				try {
					  mTipDialog.dismiss();
					  if(StringUtils.isEmpty(message)) message="解绑失败";
					 if(mUnBindCallback!=null) mUnBindCallback.error(message);
				} catch (Exception e) {
				}
			}
			public void success(){
				try {
					mTipDialog.dismiss();
					if(mUnBindCallback!=null) mUnBindCallback.success();
				} catch (Exception e) {
				}
			}
		});
	}



	public void wechatAccessTokenLogin(String uid,String token,String loginname,String url,String thirdSecret ) {
		 
		login(uid,token,loginname,url,thirdSecret,"wx");
		
	}



	/**
	 * Same flow as qqLogin for WeChat, tagging the request "wx".
	 */
	public void wechatLogin() {
		 
			UMShareAPI mShareAPI = UMShareAPI.get(mContext);
			
			final SHARE_MEDIA platform=SHARE_MEDIA.WEIXIN;
			
			mShareAPI.getPlatformInfo((Activity) mContext, platform, new UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA share_media) {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		
							String uid =data.get("openid");
							String loginname =data.get("name");
							String url =data.get("iconurl");
							String token =data.get("access_token");
						String thirdSecret="";
						wechatAccessTokenLogin(uid,token,loginname,url,thirdSecret);


				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					
					Toast.makeText(mContext, "失败："+t.getMessage(), Toast.LENGTH_LONG).show();						

				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					
				}
			});
	}



	public void weiboAccessTokenLogin(String uid,String token,String loginname,String url,String thirdSecret ) {
		 
		login(uid,token,loginname,url,thirdSecret,"sina");
		
	}



	/**
	 * Same flow as qqLogin for Weibo, tagging the request "sina".
	 */
	public void weiboLogin() {
		 
			UMShareAPI mShareAPI = UMShareAPI.get(mContext);
			
			final SHARE_MEDIA platform=SHARE_MEDIA.SINA;
			
			mShareAPI.getPlatformInfo((Activity) mContext, platform, new UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA share_media) {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		
							String uid =data.get("uid");
							String loginname =data.get("name");
							String url =data.get("iconurl");
							String token =data.get("access_token");
						String thirdSecret="";
						weiboAccessTokenLogin(uid,token,loginname,url,thirdSecret);


				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					
					Toast.makeText(mContext, "失败："+t.getMessage(), Toast.LENGTH_LONG).show();						

				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					
				}
			});
	}
	/**
	 * Sends lo with action "login"; success and error both dismiss the dialog, and success also
	 * opens mRelate when it is set.
	 */
	public void login(LoginObject lo){
		
		
		mTipDialog.showWithIcon(R.drawable.rotate_loading_white,R.string.loading, false);
		
		LoginHelper.signIn(mContext, lo, "login", new LoginCallback() {
			public void error(String message){
				try {
					  mTipDialog.dismiss();
					  if(StringUtils.isEmpty(message)) message="登录失败";
					 if(mLoginCallback!=null) mLoginCallback.error(message);
				} catch (Exception e) {
				}
			}
			public void success(){
				 if((mRelate!=null)) ActivityNavigator.openRelatedTarget(mContext, mRelate);
				try {
					mTipDialog.dismiss();
					if(mLoginCallback!=null) mLoginCallback.success();
				} catch (Exception e) {
				}
			}
		});
	}
}
