/*
 * Runs the app's main screen: a pager of six fragments that cannot be swiped and is switched by a
 * radio-button tab bar, plus overlays for an advertisement, a daily coupon card, a level-up alert
 * and an unread badge on the mine tab. onCreate binds views, builds the pages and listeners in
 * initContent, shows the coupon card and registers four broadcast receivers, which onDestroy
 * unregisters. Checking a tab moves the pager, and a pager selection posts to messageHandler,
 * which rechecks the tab and refreshes the adapter. onResume refreshes the badge, checks token
 * expiry, stores the push token if it is missing, and routes any pending notification or share
 * action saved in preferences.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.KV;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.service.MessageReceiver;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.CustomViewPager;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.socialize.media.UMImage;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

	/**
	 * Message code that onPageSelected posts and messageHandler reacts to; any other code is
	 * ignored there.
	 */
	public final static int ON_CURRENT_CHANGE = 11;
	/**
	 * Boolean intent extra; when it is true, onCreate opens the phone-code login screen on top of
	 * this one.
	 */
	public final static String SHOWLOGIN = "showLogin";
    private FragmentAdapter pagerAdapter;
    @ViewInject(R.id.tabs_rg)
    private RadioGroup tabGroup;
    @ViewInject(R.id.main_viewpager)
    private CustomViewPager mainPager;
    @ViewInject(R.id.lv_alert_wrap)
    private View lvAlertWrap;
    @ViewInject(R.id.ic_lv_img)
    private ImageView lvIcon;
    @ViewInject(R.id.ic_lv_txt)
    private TextView lvText;

    @ViewInject(R.id.mine_noRead_all)
    private TextView mineBadgeText;

    private UserReceiver userReceiver;
    private GotoTradeReceiver gotoTradeReceiver;

    private BBSNewFragment bbsFragment;
    private BaikeFragment baikeFragment;
    private NewsTopListFragment newsFragment;
    private MineFragmentV2 mineFragment;
    /**
     * Static, so it is shared by every instance: it is true only during the two seconds after the
     * first back press, while a second press exits.
     */
    private static Boolean exitToastShown = false;
    /**
     * Nothing in this class changes it; when it is false, back key presses go to the default
     * handling in onKeyDown.
     */
    private static boolean canExitOnBack = true;
    private  Context activityContext = this;

    /**
     * Tap counters per tab, reset in onCheckedChanged; the tap that selects a tab leaves its count
     * at 1, so only a repeat tap on the tab already selected (count 2 or more) refreshes that
     * page.
     */
    private int bbsClickCount = 0;
    private int baikeClickCount = 0;
    private int newsClickCount = 0;

    private List<BaseFragment> fragments = new ArrayList<>();
    private BaseApplication app;
    /**
     * Page shown first by initContent; 0 is the first fragment in the list.
     */
    private int initialPage = 0;

    private MsgPushReceiver msgPushReceiver;
    private MsgCountReceiver msgCountReceiver;

	@OnClick({R.id.index_tab_bbs,R.id.index_tab_baike,R.id.index_tab_news,2131231369})
	public void onClick(View view){
		// Only the three content tabs have cases; clicks on any other bound view do nothing here.
		switch (view.getId()) {
			case R.id.index_tab_bbs:
                bbsClickCount ++;
                // A null fragment is skipped, because the fragments only exist after initFragments
                // has run.
                if (bbsClickCount > 1)
                        if (bbsFragment != null) {
                            bbsFragment.refreshList();
                        }
				break;
			case R.id.index_tab_baike:
                baikeClickCount ++;
                if (baikeClickCount > 1)
                        if (baikeFragment != null) {
                            baikeFragment.refresh();
                        }
				break;
			case R.id.index_tab_news:
                newsClickCount ++;
                if (newsClickCount > 1)
                        if (newsFragment != null) {
                            newsFragment.reload();
                        }
				break;
		}
	}

    //延时5s加载广告
    private void initContent(){
        // Fragments must be built before the adapter is created, because the adapter is given the
        // list built here.
        initFragments();
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), (List) fragments);
        // Swiping is off, so only the tab bar and the goto methods change pages.
        mainPager.setPagingEnabled(false);
        mainPager.setAdapter(pagerAdapter);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Message msg = new Message();
				msg.obj = position;
				msg.what = ON_CURRENT_CHANGE;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
        // The false argument jumps to the page without the scroll animation.
        mainPager.setCurrentItem(initialPage, false);
        // With six pages, a limit of 5 keeps every page alive besides the current one, so
        // switching tabs does not rebuild fragments.
        mainPager.setOffscreenPageLimit(5);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing tabs resets all three counters, so a tab's refresh needs a repeat tap
                // after it has been selected.
                bbsClickCount = 0;
                baikeClickCount = 0;
                newsClickCount = 0;
				// Any failure, such as no button being checked, is swallowed and leaves the page
				// unchanged.
				try {
					RadioButton btn = (RadioButton)findViewById(tabGroup.getCheckedRadioButtonId());
					// Radio children map to pages with the centre button skipped: children 0, 1
					// and 2 go to pages 0, 1 and 2; child 4 goes to page 3 (mine) and child 5 to
					// page 4 (trade).
					int index = tabGroup.indexOfChild(btn);
					//针对中间按钮跳过
					if (index > 2) --index;
					mainPager.setCurrentItem(index, false);
				} catch (Exception e) {
				}
			}
		});
        
        Handler delayHandler = new Handler();
        // Runs on the main thread after 5000 ms, once the screen is up; errors from the ad setup
        // are swallowed.
        delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                try {
                    iniAD();
                } catch (Exception e) {
                }
			}
		}, 5000);
    }


    /**
     * Checking child 0 fires onCheckedChanged, which shows page 0; a cast or null failure is
     * ignored.
     */
    public void gotoBBS(){
        try{
            RadioButton btn = (RadioButton) tabGroup.getChildAt(0);
            btn.setChecked(true);
        }catch (Exception e){

        }
    }

    public void gotoBaike(){
        try{
            RadioButton btn = (RadioButton) tabGroup.getChildAt(1);
            btn.setChecked(true);
        }catch (Exception e){

        }

    }

    /**
     * Child 4 is mapped to page 3 by the centre-button skip in onCheckedChanged.
     */
    public void gotoMine(){
        try{
            RadioButton btn = (RadioButton) tabGroup.getChildAt(4);
            btn.setChecked(true);
        }catch (Exception e){

        }
    }




    /**
     * Fired by the message-count broadcast registered in onCreate; it reloads the badge state.
     */
    public class MsgCountReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            showBadgeMessage();
        }
    }

    /**
     * Fired by the push-notification action of MessageReceiver; it also reloads the badge state.
     */
    public class MsgPushReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            showBadgeMessage();
        }
    }


    public void hideBadgeMessage(){
        try{
            mineBadgeText.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    /**
     * Wires the close button first, then fetches the floating ad; the ad view becomes visible only
     * after a relate has arrived and its image load has started.
     */
    public void iniAD(){
        final View adWrap = findViewById(R.id.main_ad_wrap);
        View adClose = findViewById(R.id.main_ad_close);
        final ImageView adImg = (ImageView)findViewById(R.id.main_ad_img);
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adWrap.setVisibility(View.GONE);
            }
        });
        CigarApi.MiscApi.loadLevitate(activityContext, gson, new CigarApi.RelateCallback() {
            @Override
            public void onRelate(final NotifyMsg.Relate relate) {
                // The callback arrives asynchronously, so it stops if the activity is already
                // finishing rather than loading an image into a closing screen.
                if (((BaseActivity)activityContext).isFinishing()) return;
                if (relate != null)
                    try {
                        Glide.with(activityContext).load(relate.getPicurl()).centerCrop().into(adImg);
                        adWrap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the ad routes through ActivityNavigator with the
                                // relate's exec type, command, content type and title, and no
                                // share data.
                                ActivityNavigator.routeShareAction(activityContext,relate.getExectype(),relate.getExeccmd(),relate.getContype(),relate.getTitle(),null);
                            }
                        });
                        adWrap.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
            }

            @Override
            public void onNoRelate() {

            }
        });
    }

    /**
     * Shows the coupon card at most once per calendar day: the saved last-shown time gates the
     * request, and it is updated only when a coupon actually arrives.
     */
    public void iniGetCard(){
        final View cardWrap = findViewById(R.id.get_new_card_wrap);
        final View cardClose = findViewById(R.id.get_new_card_close);
        final ImageView cardImg = (ImageView)findViewById(R.id.get_new_card_img);
        // Tapping the backdrop and tapping the close button both just hide the card.
        cardWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardWrap.setVisibility(View.GONE);
            }
        });
        cardClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardWrap.setVisibility(View.GONE);
            }
        });

        // A saved time of 0 means the card has never been shown; otherwise it is requested only
        // when the saved time is not today.
        if (Prefs.SignInPrefs.getLastCardTime(activityContext) == 0 ||
                !DateTimeUtils.isToday(Prefs.SignInPrefs.getLastCardTime(activityContext))){
            CigarApi.MiscApi.loadCouponCfg(activityContext, new CigarApi.CouponCallback() {
                @Override
                public void onCoupon(String url, final String couponId, final int needBind) {
                    try{
                        cardWrap.setVisibility(View.VISIBLE);
                        Glide.with(activityContext).load(url).into(cardImg);
                        // Saving the time here, not on claim, means that seeing the card once uses
                        // up the day even if it is not tapped.
                        Prefs.SignInPrefs.saveLastCardTime(activityContext,new Date().getTime());
                        cardImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Claim order: a logged-out user is sent to login, a coupon with
                                // needBind above 0 asks the user to bind a phone, and only
                                // otherwise is the claim submitted.
                                if (!app.isLogin()){
                                    LoginHelper.openLogin(activityContext);
                                } else if (needBind > 0){
                                    cardWrap.setVisibility(View.GONE);
                                    final AlertDialog adlg = new AlertDialog(activityContext);
                                    adlg.init();
                                    adlg.setMessage("您需要绑定手机才能领取优惠券");
                                    adlg.setPositiveButton("立即绑定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent1 = new Intent(activityContext,BindMobileActivity.class);
                                            MainActivity.this.startActivity(intent1);
                                        }
                                    });
                                    adlg.setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adlg.dismiss();
                                        }
                                    });
                                    adlg.show();
                                } else {
                                    CigarApi.MiscApi.submitCouponAction(activityContext,couponId,new CigarApi.MessageCallback(){
                                        @Override
                                        public void error(String message) {
                                            try{
                                                new TipDialog((Activity)activityContext).showMessage(R.drawable.ic_alert_white, message, true);
                                            }catch (Exception e){

                                            }
                                        }

                                        @Override
                                        public void success(String message) {
                                            try{
                                                // On success the card is hidden before the tip
                                                // dialog is shown; on error the card stays so the
                                                // user can see it.
                                                cardWrap.setVisibility(View.GONE);
                                                new TipDialog((Activity)activityContext).showMessage(R.drawable.ic_success_white, message, true);
                                            }catch (Exception e){

                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }catch (Exception e){

                    }
                }

                @Override
                public void onNoCoupon() {

                }
            });
        }
    }

	@OnClick(R.id.center_publisher_tv)
	public void onPublish(View view){
        iniPublish();
	}

    /**
     * 首次发布前先显示免责声明
     */
    public void iniPublish(){
        // The flag is marked before the dialog is shown, so the disclaimer appears only on the
        // first publish attempt, even if the dialog is left without pressing its button.
        if (!Prefs.SettingPrefs.isAnnounceShown(MainActivity.this)){
            Prefs.SettingPrefs.markAnnounceShown(MainActivity.this);
            final AlertDialog dialog = new AlertDialog(this);
            dialog.init();
            // The dialog's default content is replaced by the inflated disclaimer layout with its
            // WebView.
            dialog.contentLayout.removeAllViews();
            LayoutInflater minflater = getLayoutInflater();
            ViewGroup mlayout = (ViewGroup)minflater.inflate(R.layout.view_announce, null);
            WebView mwebview = (WebView)mlayout.findViewById(R.id.webview);
            try {
                // A color value of 0 makes the WebView background transparent so the dialog
                // background shows through.
                mwebview.setBackgroundColor(0);
            }catch (Exception ex){
            }
            WebSettings settings = mwebview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);//是否使用html5数据库存储
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true);
            //默认的两种编码方式，可以选择GBK或者UTF-8
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            String userAgentString = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X)(jjApp)" +
                    " AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1";
            settings.setUserAgentString(userAgentString);
            CookieManager.getInstance().setAcceptCookie(true);
            // Third-party cookies and mixed content settings exist only from Lollipop, so they are
            // set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mwebview, true);
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            mwebview.loadUrl("http://data.company.example//html/user_disclaimer.html");
            dialog.contentLayout.addView(mlayout);
            // Layout params exist only after addView, so the size is set after adding: on a 1920
            // px tall screen the height becomes (int)(1920 * 0.7) = 1344 px.
            mlayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mlayout.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight(MainActivity.this) * 0.7);
            dialog.setPositiveButton("我知道了",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The disclaimer is hidden first, then the same publish dialog that later
                    // attempts open directly is shown.
                    dialog.hide();
                    ShareDialog.showPublishDialog(MainActivity.this);
                }
            });
            dialog.show();
        } else {
            ShareDialog.showPublishDialog(this);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fields marked with ViewInject are null until this call, so it must come before
        // initContent, which uses the pager and tab group.
        ViewUtils.inject(this);
        app = (BaseApplication) this.getApplication();
        initContent();
        // The login screen is started after the content is set up, so closing login returns to the
        // built main screen.
        if (this.getIntent().getBooleanExtra(SHOWLOGIN, false)){
            startActivity(new Intent(activityContext, LoginByPhoneCodeActivity.class));
        }
        app = (BaseApplication) this.getApplication();
        iniGetCard();
        // Four receivers are registered in total; each one is kept in a field so onDestroy can
        // unregister it.
        registerReceivers(this);
        msgPushReceiver = new MsgPushReceiver();
        registerAppReceiver(this.activityContext, msgPushReceiver, new IntentFilter(MessageReceiver.notifyAction));
        msgCountReceiver = new MsgCountReceiver();
        registerAppReceiver(this.activityContext, msgCountReceiver, new IntentFilter("com.welvivik.cigar.messageCountChange.broadcast"));


    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister is wrapped in a try block so that a failure for one receiver does not
        // stop the others.
        if (userReceiver != null) {
            try {
                this.unregisterReceiver(userReceiver);
            } catch (Exception e) {
            }
        }
        if (msgPushReceiver != null) {
            try {
                this.activityContext.unregisterReceiver(msgPushReceiver);
            } catch (Exception e) {

            }

        }
        if (gotoTradeReceiver != null) {
            try {
                this.activityContext.unregisterReceiver(gotoTradeReceiver);
            } catch (Exception e) {

            }
        }
        if (msgCountReceiver != null) {
            try {
                this.activityContext.unregisterReceiver(msgCountReceiver);
            } catch (Exception e) {

            }
        }
    }
	 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by the double-press exit logic; super is not called, so the
        // default back handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canExitOnBack) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest intent rather
        // than the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();
        // Refreshed on every resume so the badge follows messages read on other screens.
        showBadgeMessage();
        checkAccessToken();
       
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 5000);
        
        try{
            // The push token is fetched from XGPushConfig only when none is stored yet; any
            // failure is ignored and retried on the next resume.
            if (StringUtils.isEmpty(app.getXingeToken())) {
                String xingeToken = XGPushConfig
                        .getToken(this);
                app.storeXingeToken(xingeToken);
            }
        } catch (Exception e){

        }
        // Pending actions saved in preferences are handled on resume, so they also run when the
        // activity returns to the foreground.
        handleNotifyMsg();
        handleShareMsg();
	}
	
	@OnClick(R.id.ic_lv_close)
    public void onlvClose(View v){
        lvAlertWrap.setVisibility(View.GONE);
    }

    @OnClick(R.id.ic_lv_share)
    public void onlvShare(View v){
        lvAlertWrap.setVisibility(View.GONE);
        // Sharing uses the title, content and link of the current user's level data; if no user is
        // logged in, the alert just closes.
        if (app.getCurrentUser()!=null) {
            try {
                UMImage image = new UMImage(MainActivity.this, "http://upload.company.example/images/avatar.png");
                ShareDialog.showShareDialog(MainActivity.this, app.getCurrentUser().getLevelData().getShareTitle(), app.getCurrentUser().getLevelData().getShareContent(), app.getCurrentUser().getLevelData().getShareurl(), image);
            }catch (Exception e){

            }
        }
    }
    
    /**
     * A logged-out user never sees the badge; otherwise it is visible when chat, notice and fan
     * counts add up to more than 0, for example 0 + 2 + 0 shows it and 0 + 0 + 0 hides it.
     */
    public void showBadgeMessage(){
        try{
            if (!app.isLogin()){
                mineBadgeText.setVisibility(View.GONE);
            } else {
                MessageApi.getMessageBadges(activityContext, new MessageApi.BadgeCallback() {
                    @Override
                    public void onBadges(KV chat, KV notice, KV fans) {
                        // Each count is read from the key part of its KV pair and parsed as a
                        // decimal integer.
                        int i_chat = Integer.parseInt(chat.getK());
                        int i_notice = Integer.parseInt(notice.getK());
                        int i_fans = Integer.parseInt(fans.getK());
                        if (i_chat + i_notice + i_fans > 0){
                            mineBadgeText.setVisibility(View.VISIBLE);
                        } else {
                            mineBadgeText.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void error(String message) {
                        // A failed request hides the badge rather than keeping an old state.
                        mineBadgeText.setVisibility(View.GONE);
                    }
                });
            }
        }catch (Exception e){

        }
    }

    /**
     * Handles at most one saved notification target per call: it clears the stored value before
     * routing, so the same message is not routed again on the next resume.
     */
    private void handleNotifyMsg(){
        NotifyMsg.Relate relate = Prefs.SettingPrefs.getMsgRelate(activityContext,gson);
        if (relate != null) {
            Prefs.SettingPrefs.saveMsgRelate(activityContext,null);
            ActivityNavigator.routeShareAction(activityContext, relate.getExectype(), relate.getExeccmd(), relate.getContype(), relate.getTitle(),relate.getHtmlShareData());
            // Only a message with an id has its badge cleared; the result of that request is
            // ignored.
            if (relate != null && !StringUtils.isEmpty(relate.getMsgId())){
                MessageApi.clearBadgeById(activityContext, relate.getMsgId(), new MessageApi.ResultCallback() {
                    @Override
                    public void error(String message) {

                    }

                    @Override
                    public void success(String message) {

                    }
                });
            }
        }
    }

    /**
     * Same one-shot pattern as handleNotifyMsg for a start or share target, without any badge
     * clearing.
     */
    private void handleShareMsg(){
        NotifyMsg.Relate relate = Prefs.SettingPrefs.getStartRelate(activityContext,gson);
        if (relate != null) {
            Prefs.SettingPrefs.saveStartRelate(activityContext,null);
            ActivityNavigator.routeShareAction(activityContext, relate.getExectype(), relate.getExeccmd(), relate.getContype(), relate.getTitle(),relate.getHtmlShareData());
        }
    }

    @SuppressWarnings("deprecation")
	private void checkAccessToken() {
        // The expiry check runs only for a logged-in user whose token manager exists; an expired
        // token shows the login-timeout dialog.
        if (app.isLogin() && (app.getAccessTokenManager() != null)) {
            if (app.getAccessTokenManager().isExpired()) {
                LoginHelper.showLoginTimeoutDialog(this);
            }
        }
    }

    /**
     * List order sets page indices: 0 forum, 1 encyclopedia, 2 news, 3 mine, 4 trade, 5 auction;
     * the tab mappings in onCheckedChanged and GotoTradeReceiver depend on this order.
     */
    private void initFragments() {
        bbsFragment = BBSNewFragment.newInstance();
        baikeFragment = BaikeFragment.newInstance();
        newsFragment = (NewsTopListFragment)BaseListFragment.create(NewsTopListFragment.class);
        mineFragment = MineFragmentV2.newInstance();
        // Clearing first keeps the list at six entries even if this method runs again.
        fragments.clear();
        fragments.add(bbsFragment);
        fragments.add(baikeFragment);
        fragments.add(newsFragment);
        fragments.add(mineFragment);
        fragments.add(TradeIndexFragment.newInstance("http://data.cigarapp.example/app/conlist.php?action=hotlist&contype=flashbuy&token=%s&page=%s"));
        fragments.add(AuctionHomeFragment.newInstance());
    }

    
    private void registerReceivers(Activity activity) {
        userReceiver = new UserReceiver();
        IntentFilter userInfoFilter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        registerAppReceiver(activity, userReceiver, userInfoFilter);
        gotoTradeReceiver = new GotoTradeReceiver();
        IntentFilter gotoTradeFilter = new IntentFilter("com.welvivik.cigar.GOTOTRADE.broadcast");
        registerAppReceiver(activity, gotoTradeReceiver, gotoTradeFilter);
    }

    /**
     * On API 33 and above the receiver is registered as not exported, so only broadcasts sent from
     * inside this app reach it; older versions use the plain registration.
     */
    private static Intent registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
    
  
    /**
     * 通用handler
     */
    Handler messageHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		int what = msg.what;
    		if (what == ON_CURRENT_CHANGE) {
    			try {
	    			int pagerPosition = (Integer)msg.obj;
	    			RadioButton btn = (RadioButton)findViewById(tabGroup.getCheckedRadioButtonId());
					int index = tabGroup.indexOfChild(btn);
					RadioButton cBtn = (RadioButton)tabGroup.getChildAt(index);
					cBtn.setChecked(true);
					pagerAdapter.notifyDataSetChanged();
	    		} catch (Exception e) {
				}
    		}
    	}
    };
    
    /**
     * Shows the level-up alert only for broadcasts whose type is 4, and only when the VIP level
     * rises above the saved one.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            User user = (User) extras.getSerializable("userExtra");
            int userType = extras.getInt("userTypeExtra");
            if (user != null) {
                if (userType == 4){
                    int currentLevel = Prefs.SignInPrefs.getCurrentLevel(activityContext);
                    // A saved level below 0 counts as none yet: the first level is saved quietly,
                    // so no alert appears. With a saved 2 and a user at 3, it saves 3 and shows
                    // the alert; at 2 or below nothing changes.
                    if (currentLevel > -1){
                        if (currentLevel < user.getVip_level()){
                            Prefs.SignInPrefs.saveCurrentLevel(activityContext,user.getVip_level());
                            showUserLevel(user);
                        }
                    } else {
                        Prefs.SignInPrefs.saveCurrentLevel(activityContext,user.getVip_level());
                    }
                }
            }
        }
    }
    
    /**
     * Selects radio child 5, which onCheckedChanged maps to page 4, the trade fragment.
     */
    protected class GotoTradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((RadioButton) tabGroup.getChildAt(5)).setChecked(true);
        }
    }

    private void showUserLevel(User user){
        lvAlertWrap.setVisibility(View.VISIBLE);
        // The alert shows the level image from the user's level data and a label such as "V3"
        // followed by the level name.
        Glide.with(activityContext).load(user.getLevelData().getArming()).into(lvIcon);
        lvText.setText("V" + user.getVip_level() + user.getLevelData().getName());
    }
    
    protected void handleBackPress() {
    	// The first press shows the toast and opens a 2000 ms window; a Timer thread then resets
    	// the flag, and a second press inside the window exits.
    	if(!exitToastShown){  
            exitToastShown = true;  
            Toast.makeText(this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();  
            Timer timer = new Timer();  
            timer.schedule(new TimerTask(){  
                @Override  
                public void run() {  
                	exitToastShown = false;  
                }  
            }, 2000);  
        } else {  
        	// After finishing, the process is killed and the JVM exits, so the app does not stay
        	// in memory after a double back press.
        	this.finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
