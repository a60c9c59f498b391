/*
 * Shows one auction's detail screen and lets a logged-in user bid on it. It loads the auction by
 * the id from the launching intent, then fills in the banners, video, price info, bid and comment
 * lists and the bid input. After the first successful load, initView wires everything once. A
 * five-second poll then reloads the auction, and only when the bid count, comment count or state
 * changed does it replace the shared auction field and re-run refreshViews. A separate one-second
 * tick advances the auction's server time locally to drive the status bar, and bids pass through
 * checkAndBid's minimum and deposit checks before submitBid sends them.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.adapter.BannerPageAdapter;
import com.welvivik.cigar.adapter.ListAuctionPriceFixedAdapter;
import com.welvivik.cigar.adapter.ListCommentFixedAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.AuctionPrice;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.ui.utils.AuctionUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.ContentView;
import com.welvivik.cigar.widget.CustomViewPager;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.AlertDialog;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AuctionDetailActivity extends BaseActivity {
	/**
	 * Read from the intent extra "id"; it is 0 when the extra is absent and is passed to the load
	 * request as is.
	 */
	private int auctionId;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer loadableContainer;
	/**
	 * Alias of this activity used by the listeners and helper calls, and also read by
	 * VideoPlayClickListener.
	 */
	Context context=this;
	@ViewInject(R.id.bar_wrap)
	private View barWrap;
	/**
	 * Five-second poll timer, created in initView and cancelled in onDestroy.
	 */
	Timer timer;
	/**
	 * Rebuilt by initBanners and read by refreshBannerDots for the dot count.
	 */
	private ArrayList<Square.Banner> banners=new ArrayList<>();
	/**
	 * Latest loaded auction, null until the first load succeeds; reflash replaces it only when it
	 * detects a change. Listeners read this field when clicked, so they see the newest data.
	 */
	Auction auction;
	/**
	 * Set when the result alert is closed through its close or "got it" button, after which
	 * refreshViews stops re-showing it. Tapping the backdrop hides the alert without setting this.
	 */
	boolean alertDismissed=false;
	/**
	 * Stores the anonymous flag of a bid that was blocked by a low balance; written in
	 * checkAndBid.
	 */
	int pendingBid=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_detail);
        auctionId = this.getIntent().getIntExtra("id", 0);
        ViewUtils.inject(this);
		// Shows the full loading view until the first result arrives; a successful load switches
		// to the overlay.
		loadableContainer.showLoadingView();
		init();
    }
	/**
	 * Loads the auction asynchronously; on success it stores the result and builds the whole
	 * screen through initView.
	 */
	public void init(){
        AuctionUtils.loadAuctionContent((Activity)context, gson, auctionId, new AuctionUtils.AuctionActionCallback() {
            @Override
            public void onSuccess(Auction data) {
                auction = data;
				loadableContainer.showLoadingOverlay();
                initView();
            }
            @Override
            public void error(String msg) {
				// A failure after a successful load is ignored, so it never replaces a page
				// already shown. On a first-load failure the top buttons are still wired so back
				// works on the failure screen.
				if(auction == null) {
					loadableContainer.showFailed(msg);
					bindTopButtons();
				}
            }
        });
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		 // Stops the five-second poll; the one-second tick is stopped separately by the finish
		 // listener registered in initStatusAndTimer.
		 try{
			 if(timer != null){
				 timer.cancel();
			 }
		 }catch(Exception ex){
		 }
	}
	/**
	 * Builds every section once after the first load. refreshViews later repeats only the
	 * data-dependent subset, leaving the banners, content and video as they are.
	 */
	private void initView() {
		initBanners();
		initStatusAndTimer();
		bindInfo();
		((ContentView)this.findViewById(R.id.post_content)).setContent(auction);
		initAddPriceList();
		initCommentList();
		initVideo();
		initAddPriceButton();
		initInputArea(true);
		bindTopButtons();
		// States 3, 1 and 5 get the result alert, and showWinAlert handles state 5 differently
		// from the other two.
		if(auction.getState(context) == 3||auction.getState(context) == 1||auction.getState(context) == 5 ){
			showWinAlert();
		}

		// Auto-bid is offered only in state 0, and tapping it requires login.
		if(auction.getState(context) == 0){
			findViewById(R.id.btn_auto_bid).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_auto_bid).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mApp.isLogin()){
						ActivityNavigator.openAutoAddPrice(context,auction.getId());
					}else{
						LoginHelper.showLoginConfirmDialog(context);
					}
				}
			});
		}else{
			findViewById(R.id.btn_auto_bid).setVisibility(View.GONE);
		}
		// poll the auction for changes every 5 seconds
		timer = new Timer();
		// The Timer fires on its own thread, so each tick posts message 1 to this Handler, which
		// runs reflash on the thread that created it, where views can be touched.
		Handler handler = new Handler(){
		public void handleMessage(Message msg){
		   if(msg.what == 1){
			   reflash(false);
			}
		   super.handleMessage(msg);
		 };
		};
		TimerTask task = new TimerTask(){
		  public void run() {
		   Message message = new Message();
		   message.what = 1;
		   handler.sendMessage(message);
		  }
		};
		// First poll after 5 seconds, then every 5 seconds until onDestroy cancels it.
		timer.schedule(task, 5000, 5000);
	}

	/**
	 * Fills the overlay: state 5 shows the reserve-not-met message with no winner; other states
	 * show the winner's avatar and nickname, and in state 3 the button goes to payment through
	 * addToCart.
	 */
	private void showWinAlert(){
		findViewById(R.id.lv_alert_wrap).setVisibility(View.VISIBLE);
		// Tapping the backdrop only hides the overlay; alertDismissed stays false, so a later
		// detected change can show it again.
		findViewById(R.id.lv_alert_wrap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.lv_alert_wrap).setVisibility(View.GONE);

			}
		});
		findViewById(R.id.lv_alert_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDismissed=true;
				findViewById(R.id.lv_alert_wrap).setVisibility(View.GONE);
			}
		});
		View auction_dialog_bg=findViewById(R.id.auction_dialog_bg);
		CircleImageView avatar=(CircleImageView)findViewById(R.id.auction_alert_user_img);
		View user_wrap=findViewById(R.id.auction_alert_user_wrap);
		TextView alert_user_name=(TextView)findViewById(R.id.auction_alert_user_name);
		TextView auction_alert_txt=(TextView)findViewById(R.id.auction_alert_txt);
		TextView auction_dialog_btn=(TextView)findViewById(R.id.ic_lv_btn);
		if(auction.getState(context)==5){
			auction_dialog_bg.setBackground(context.getResources().getDrawable(R.drawable.auction_dialog_bg2));
			user_wrap.setVisibility(View.GONE);
			auction_alert_txt.setText("出价未达到保留价\n商品流拍");
			auction_dialog_btn.setText("知道了");
			auction_dialog_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDismissed=true;
					findViewById(R.id.lv_alert_wrap).setVisibility(View.GONE);
				}
			});
		}else{
			auction_dialog_bg.setBackground(context.getResources().getDrawable(R.drawable.auction_dialog_bg1));
			user_wrap.setVisibility(View.VISIBLE);
			// Reads the winner data for states 1 and 3.
			Glide.with(context).load(auction.getSuccessUserData().getAvatar()).into(avatar);
			alert_user_name.setText(auction.getSuccessUserData().getNickname());
			auction_alert_txt.setText("成功拍得此商品");
			if(auction.getState(context)==3){ //待支付
				auction_dialog_btn.setText("马上去支付");
				auction_dialog_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(auction != null){
							addToCart();
						}
					}
				});
			}else{
				auction_dialog_btn.setText("知道了");
				auction_dialog_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDismissed=true;
						findViewById(R.id.lv_alert_wrap).setVisibility(View.GONE);
					}
				});
			}
		}
	}
	/**
	 * Reloads quietly and compares the bid count, comment count and state with the current
	 * auction. Only if one of them differs does it replace the auction and redraw, so a price
	 * change with the same bid count is not redrawn. clearInput is passed on to initInputArea;
	 * true empties the bid box.
	 */
	public void reflash(boolean clearInput){
		 AuctionUtils.loadAuctionContent((android.app.Activity)context, gson, auctionId, new AuctionUtils.AuctionActionCallback() {
	            @Override
	            public void onSuccess(Auction data) {
					if(data.getAddPriceTimes() != auction.getAddPriceTimes()||
							data.getReptimes() != auction.getReptimes()||
							data.getState(context)!=auction.getState(context)
							){
						AppUtils.log("reflash");
						auction = data;
						refreshViews(clearInput);
					}
	            }
	            @Override
	            public void error(String msg) {

				}
	        },false);
	}
	/**
	 * Redraws the sections that depend on changing data. In an ended state the result alert
	 * reappears on each redraw until the user dismisses it through a button.
	 */
	private void refreshViews(boolean clearInput) {
		initStatusAndTimer();
		bindInfo();
		initAddPriceList();
		initCommentList();
		initAddPriceButton();
		initInputArea(clearInput);
		if(auction.getState(context) == 3||auction.getState(context) == 1||auction.getState(context) == 5 ){
			if(!alertDismissed){
				showWinAlert();
			}
		}
	}
	/**
	 * The comment preview is shown only when the comment count is above zero; otherwise the bar,
	 * both dividers and the list are hidden. "View all" is wired in both cases.
	 */
	private void initCommentList(){
		findViewById(R.id.comment_view_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openMoreCommentsForAuction(context,auction.getId());
			}
		});
		if(auction.getReptimes()> 0) {
			findViewById(R.id.comment_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.comment_list_div2).setVisibility(View.VISIBLE);
			findViewById(R.id.comment_list_div).setVisibility(View.VISIBLE);
			findViewById(R.id.comment_list).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.comment_title)).setText("评论 " + auction.getReptimes() + "条");
			RecyclerView list = (RecyclerView) findViewById(R.id.comment_list);
			try {
				list.setHasFixedSize(true);
				list.setNestedScrollingEnabled(false);
				list.setLayoutManager(new LinearLayoutManager(context));
				// Both reply callbacks here do nothing. Any exception while setting up the list is
				// swallowed, and the list keeps its previous state.
				list.setAdapter(new ListCommentFixedAdapter(context, auction.getCommentlist(), new ReplyUtils.ReplyCallback() {
					@Override
					public void onCommentAdded(Comment c) {

					}

					@Override
					public void onCancel() {

					}
				}));
			} catch (Exception ex) {
			}
		}else{
			findViewById(R.id.comment_bar).setVisibility(View.GONE);
			findViewById(R.id.comment_list_div2).setVisibility(View.GONE);
			findViewById(R.id.comment_list_div).setVisibility(View.GONE);
			findViewById(R.id.comment_list).setVisibility(View.GONE);
		}
	}
	/**
	 * Copies the auction's fields into the info panel; the reserve line only says whether a
	 * reserve price is set (nonzero), not its amount. It runs again on each refresh, re-setting
	 * its listeners each time.
	 */
	private void bindInfo(){
		((TextView)findViewById(R.id.title)).setText((auction.getTitle()));
		((TextView)findViewById(R.id.desc)).setText((auction.getTitle2()));
		// The official badge shows for any nonzero self_operate value.
		findViewById(R.id.flag_official).setVisibility(auction.getSelf_operate()==0?View.GONE:View.VISIBLE);
		AuctionUtils.bindRemindButton(context, auction,
				(ViewGroup)findViewById(R.id.notice),
				(ImageView)findViewById(R.id.notice_pic),
				(TextView)findViewById(R.id.notice_txt),
				false);
		((TextView)findViewById(R.id.price)).setText(SpanUtils.formatFloat(auction.getPriceNew()));
		((TextView)findViewById(R.id.price_start)).setText("起拍价:￥"+SpanUtils.formatFloat(auction.getPrice()));
		((TextView)findViewById(R.id.price_avage)).setText("预估价:￥"+SpanUtils.formatFloat(auction.getMarket_price())+"左右");
		((TextView)findViewById(R.id.price_add)).setText("加价幅度:￥"+SpanUtils.formatFloat(auction.getAddPrice()));
		((TextView)findViewById(R.id.price_add_times)).setText("出价次数:"+auction.getAddPriceTimes());
		((TextView)findViewById(R.id.price_b)).setText("保证金:￥"+SpanUtils.formatFloat(auction.getCashDeposit()));
		((TextView)findViewById(R.id.price_keep)).setText("保留价:"+(auction.getReserve_price()==0?"没有":"有"));
		((TextView)findViewById(R.id.seller)).setText("拍卖者:"+auction.getUserData().getNickname());
		// The seller line is hidden for positive self_operate; tapping it opens that seller's
		// posts.
		findViewById(R.id.seller).setVisibility(auction.getSelf_operate()>0?View.GONE:View.VISIBLE);
		((TextView)findViewById(R.id.seller)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openMemberPosts(context, auction.getUserData().getUid(), auction.getUserData().getNickname());
			}
		});
		((TextView)findViewById(R.id.type)).setText(auction.getWine_type());
		((TextView)findViewById(R.id.area)).setText(auction.getRegion_name());
		findViewById(R.id.area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openTextView(context, auction.getRegion_name());
			}
		});
		((TextView)findViewById(R.id.producer)).setText(auction.getChateau_name());
		findViewById(R.id.producer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openTextView(context, auction.getChateau_name());
			}
		});
		((TextView)findViewById(R.id.year)).setText(auction.getSurface());
		((TextView)findViewById(R.id.year2)).setText(auction.getPack_date());
		((TextView)findViewById(R.id.shape)).setText(auction.getBarrel_shaped());
		((TextView)findViewById(R.id.material)).setText(auction.getWine_note());
		((TextView)findViewById(R.id.alcohol)).setText(auction.getAlcoholic());
	}
	/**
	 * Builds the square banner pager: a video entry first, using litpic as its picture when set,
	 * then one entry per image URL. With neither, or on any exception, the area is hidden.
	 */
	private void initBanners(){
		final ViewGroup banner_wrap=(ViewGroup)this.findViewById(R.id.foucs_wrap);
		try {
			final ViewGroup viewGroup=(ViewGroup)this.findViewById(R.id.viewGroup);
			final ViewPager tab = (CustomViewPager) this.findViewById(R.id.foucs_tab);
			int screenW = DisplayUtils.getScreenWidth((Activity) context);
			// Height equal to width makes the pager a screen-wide square.
			banner_wrap.getLayoutParams().height=screenW;
			banner_wrap.getLayoutParams().width=screenW;
			banners.clear();
			if(auction.getVideo() != null){
				Square.Banner banner=new Square.Banner();
				banner.setVideourl(auction.getVideo().getFilepath());
				if(!StringUtils.isEmpty(auction.getLitpic())){
					banner.setPicurl(auction.getLitpic());
				}
				banners.add(banner);
			}
			if(auction.getImglist() != null) {
				for (String imgUrl : auction.getImglist()) {
					Square.Banner banner = new Square.Banner();
					banner.setPicurl(imgUrl);
					banners.add(banner);
				}
			}
			// Draws the dots with the first page selected before the adapter is attached.
			if(banners.size()>0){
				refreshBannerDots(0,viewGroup);
			}
			tab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int p) {
					refreshBannerDots(p,viewGroup);
				}
				@Override
				public void onPageScrollStateChanged(int p) {

				}
				@Override
				public void onPageScrolled(int p, float f, int i) {

				}
			});
			tab.setAdapter(new BannerPageAdapter(banners, context));
			if(banners.size()>0){
				banner_wrap.setVisibility(View.VISIBLE);
			}else{
				banner_wrap.setVisibility(View.GONE);
			}
		}catch (Exception ex){
			banner_wrap.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts the clip and shows the spinner while it prepares. Once prepared, it mutes the clip,
	 * resizes the VideoView to cover a screen-wide square, hides the cover and play button and
	 * reveals the fullscreen button.
	 */
	final void playVideo(final String url,final View view,final VideoView video, final ProgressBar progress,
				   final ImageView cover,final ViewGroup btn,final View fullscreen){
		video.setVideoPath(url);
		progress.setVisibility(View.VISIBLE);
		btn.setVisibility(View.GONE);
		fullscreen.setVisibility(View.GONE);
		// Fullscreen opens the gallery with a single photo holding the auction's video path.
		fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Photo> items=new ArrayList<>();
				Photo p=new Photo();
				p.setVideoUrl(auction.getVideo().getFilepath());
				items.add(p);
				ActivityNavigator.openGallery(context, items,0);
			}
		});
		video.start();
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// scale the video to cover a square of screen width, centered
				int pw = DisplayUtils.getScreenWidth((Activity)context);
				int vw = mp.getVideoWidth();
				int nw=pw;
				int vh= mp.getVideoHeight();
				int nh=pw;
				int top=0;
				int left=0;
				// Example with pw 1080: a 1920x1080 clip has a ratio of 1.78, giving width 1920,
				// height 1080 and left -420, so equal amounts are cropped from both sides. A
				// 720x1280 clip has a ratio of 0.5625, giving height 1920 and top -420. A square
				// clip takes the else branch with no offset.
				float vRatio = (float)vw / (float)vh;
				if(vRatio>1f) {
					vh = pw;
					nw = (int) (vh * vRatio);
					left=-(nw-pw)/2;
				}else{
					vh = pw;
					nh = (int) (vh / vRatio);
					top=-(nh-pw)/2;
				}
				FrameLayout.LayoutParams videoParams=new FrameLayout.LayoutParams(nw,nh);
				videoParams.setMargins(left,top,0,0);
				video.setLayoutParams(videoParams);
				// Zero volume on both channels mutes the preview.
				mp.setVolume(0, 0);
				mp.start();
				video.start();
				progress.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
				fullscreen.setVisibility(View.VISIBLE);
			}
		});
		// Restarting on completion loops the clip.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				video.start();
			}
		});
	}
	/**
	 * Acts only when the auction has a video with a file path. It sets the area's height to the
	 * screen width, uses a centre-cropped Glide image from the video path as the cover, and shows
	 * a play button that calls playVideo directly. Otherwise it hides the area.
	 */
	private void initVideo(){
		if(auction.getVideo()!= null && auction.getVideo().getFilepath()!=null){
			final ViewGroup video_wrap=(ViewGroup)findViewById(R.id.videoWrap);
			final VideoView video=(VideoView)findViewById(R.id.video);
			final View innerView=findViewById(R.id.videoInner);
			final ProgressBar progress=(ProgressBar)findViewById(R.id.loading);
			final ImageView cover=(ImageView)findViewById(R.id.imgCover);
			final ViewGroup btn=(ViewGroup)findViewById(R.id.video_btn);
			final View fullscreen=findViewById(R.id.video_full);
			int screenW = DisplayUtils.getScreenWidth((Activity) context);
			video_wrap.getLayoutParams().height = screenW;
			video_wrap.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			cover.setVisibility(View.VISIBLE);
			Glide.with(context).load(auction.getVideo().getFilepath()).centerCrop().crossFade().into(cover);
			progress.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo(auction.getVideo().getFilepath(), innerView, video, progress, cover, btn, fullscreen);
				}
			});
		}else{
			((ViewGroup)findViewById(R.id.videoWrap)).setVisibility(View.GONE);
		}
	}
	/**
	 * State 0 shows the bid input; any other state shows a status button labelled by
	 * AuctionUtils.bindActionButton. A logged-in tap pays in state 3 through addToCart or opens
	 * the order in state 4, and does nothing in other states; a logged-out tap opens login.
	 */
	private void initAddPriceButton(){
		if(auction.getState(context) == 0) {
			findViewById(R.id.input_add_price_wrap).setVisibility(View.VISIBLE);
			findViewById(R.id.input_add_price_status_btn).setVisibility(View.GONE);
		}else {
			findViewById(R.id.input_add_price_wrap).setVisibility(View.GONE);
			findViewById(R.id.input_add_price_status_btn).setVisibility(View.VISIBLE);
		}
		AuctionUtils.bindActionButton((android.app.Activity)context, auction, (Button)findViewById(R.id.input_add_price_status_btn));
		findViewById(R.id.input_add_price_status_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mApp.isLogin()) {
					if (auction.getState(context) == 3) {
						if(auction != null){
							addToCart();
						}
					} else if (auction.getState(context) == 4) {
						ActivityNavigator.openOrderDetail(context, auction.getOrderId());
					}
				}else{
					LoginHelper.openLogin(context);
				}
			}
		});
	}

	/**
	 * Back finishes the activity; this is also called on the first-load error path so the failure
	 * screen can be left.
	 */
	private void bindTopButtons(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Auction current = auction;
			}
		});
	}
	/**
	 * Rebuilds all dots on every page change: one 5 dp square per banner with 5 dp side margins,
	 * where the one at index gets the focus drawable. An index outside the range highlights none.
	 */
	private void refreshBannerDots(int index,ViewGroup viewGroup) {
		viewGroup.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int wh= DisplayUtils.dpToPx((android.app.Activity)context, 5);
			int p= DisplayUtils.dpToPx((android.app.Activity)context, 5);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(wh, wh);
			param.leftMargin = p;
			param.rightMargin = p;
			imageView.setLayoutParams(param);
			if (i == index) {
				imageView.setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_dian_blur);
			}
			viewGroup.addView(imageView);
		}
	}
	/**
	 * Builds a single-item order at quantity 1 and the current price, with the seller's data, and
	 * opens order confirmation for it.
	 */
	private void addToCart(){
		if (auction != null) {
			CartItem item = new CartItem();
			item.setCid(auction.getId());
			item.setPrice(auction.getPriceNew());
			item.setBuy_num(1);
			item.setLitpic(auction.getLitpic());
			item.setTitle(auction.getTitle());
			item.setSeller(auction.getUserData());
			ArrayList<CartItem> items = new ArrayList<>();
			items.add(item);
			ActivityNavigator.openOrderConfirm(context,items,auction.getUserData().getUid(),auction.getUserData().getNickname(),auction.getUserData().getAvatar());
		}
	}
	/**
	 * Shows the bid records when the bid count is above zero, otherwise an empty message. The
	 * state checks run afterwards and override that: state 5 swaps the empty message for the
	 * failed panel, and state -1 forces the empty message with not-started text.
	 */
	private void initAddPriceList(){
		findViewById(R.id.add_price_view_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openAuctionPrices(context,auction.getId());

			}
		});
		if(auction.getAddPriceTimes() > 0) {
			findViewById(R.id.add_price_list).setVisibility(View.VISIBLE);
			findViewById(R.id.add_price_empty).setVisibility(View.GONE);
			((TextView) findViewById(R.id.add_price_title)).setText("拍卖记录 " + auction.getAddPriceTimes() + "条");
			RecyclerView list = (RecyclerView) findViewById(R.id.add_price_list);
			try {
				list.setHasFixedSize(true);
				list.setNestedScrollingEnabled(false);
				list.setLayoutManager(new LinearLayoutManager(context));
				list.setAdapter(new ListAuctionPriceFixedAdapter(context, auction.getAuctionPriceList()));
			} catch (Exception ex) {
			}
		}else{
			((TextView) findViewById(R.id.add_price_title)).setText("拍卖记录");
			findViewById(R.id.add_price_list).setVisibility(View.GONE);
			findViewById(R.id.add_price_empty).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.add_price_empty_txt)).setText("还没有人出价");
		}
		if(auction.getState(context) ==5){
			findViewById(R.id.add_price_empty).setVisibility(View.GONE);
			findViewById(R.id.add_price_fail).setVisibility(View.VISIBLE);
		}else if(auction.getState(context) ==-1){
			findViewById(R.id.add_price_list).setVisibility(View.GONE);
			findViewById(R.id.add_price_empty).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.add_price_empty_txt)).setText("拍卖还没开始呢");
		}
	}
    /**
     * Wires the comment hint and the bid entry. It runs on every refresh, so the minimum bid
     * captured below always follows the latest price.
     */
    private void initInputArea(final boolean clearInput){
		final TextView inputHint=(TextView)findViewById(R.id.input_comment);
		final LinearLayout addPriceArea=(LinearLayout)findViewById(R.id.input_price_new_wrap);
		final TextView input_price_hint=(TextView)findViewById(R.id.input_price_new_hint);
		final TextView input_price_txt=(TextView)findViewById(R.id.input_price_new_txt);
		final EditText input_add_price=(EditText)findViewById(R.id.input_add_price);
		// Only true after the user's own bid, so polling never wipes what is being typed.
		if(clearInput) {
			input_add_price.setText("");
			input_add_price.clearFocus();
		}
		input_add_price.setHint("最低加价" + SpanUtils.formatFloat(auction.getAddPrice()) + "元");
		View input_add_price_btn=(View)findViewById(R.id.input_add_price_btn);
		final View input_add_price_submit=(View)findViewById(R.id.input_add_price_submit);
		final View input_add_price_submit2=(View)findViewById(R.id.input_add_price_submit2);
		// The anonymous bid button is hidden when enable_anonymous is 0.
		if(auction.getEnable_anonymous()==0){
			input_add_price_submit2.setVisibility(View.GONE);
		}else{
			input_add_price_submit2.setVisibility(View.VISIBLE);
		}
		inputHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(auction != null) {
					ReplyUtils.showReplyBoxDialog(context, auction.getId(), 0, null,
							"我来说两句", true, new ReplyUtils.ReplyCallback() {
								@Override
								public void onCommentAdded(Comment c) {
									try {
										// An added comment triggers a reload so the comment count
										// and list can update.
										reflash(false);
									} catch (Exception ex) {

									}
								}
								@Override
								public void onCancel() {
								}
							});
				}
			}
		});
		// Focus on the bid box swaps the comment hint for the price area.
		AuctionDetailActivity.bindAddpriceText(context, input_add_price, inputHint, addPriceArea);
		// The first entry of the bid list is taken as the latest bidder.
		if(auction.getAuctionPriceList() != null && auction.getAuctionPriceList().size()>0){
			input_price_hint.setText(((AuctionPrice)auction.getAuctionPriceList().get(0)).getUser().getNickname() + " 最新出价：");
		}else{
			input_price_hint.setText( "最新出价：");
		}
		input_price_txt.setText("￥"+SpanUtils.formatFloat(auction.getPriceNew()));
		input_price_txt.setHint("最低加价"+SpanUtils.formatFloat(auction.getAddPrice())+"元");
		input_add_price_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raises the typed amount, or the current price when the box is empty, by one
				// increment: with price 500 and increment 50, taps give 550 and then 600.
				float a = StringUtils.isEmpty(input_add_price.getText().toString())?auction.getPriceNew():Float.valueOf(input_add_price.getText().toString());
				a += auction.getAddPrice();
				input_add_price.setText(SpanUtils.formatFloat(a));
			}
		});
		// The minimum acceptable bid is the current price plus one increment, for example 500 + 50
		// = 550. Both submit buttons check against it, passing anonymous 0 or 1.
		final float price = auction.getPriceNew() + auction.getAddPrice();
		input_add_price_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndBid(input_add_price, price,0);
			}
		});

		input_add_price_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndBid(input_add_price, price, 1);
            }
        });
    }

	/**
	 * Rejects an amount below the minimum, with empty input counting as 0. A logged-out user is
	 * sent to login; for a logged-in user a bid goes ahead only in state 0, after the deposit
	 * checks, and other states do nothing.
	 */
	private void checkAndBid(TextView input_add_price,final float price,final int anonymous){
		final AlertDialog dialog;
		float current_price=StringUtils.isEmpty(input_add_price.getText().toString())?0f: Float.valueOf(input_add_price.getText().toString());
		if(current_price<price){
			new TipDialog((Activity)context).showMessage(R.drawable.ic_alert_white, "请出价不低于" + SpanUtils.formatFloat(price) + "元", true);
			return;
		}
		if(mApp.isLogin()){
			if(auction.getState(context)==0){
				if(auction.getMyCashDeposit()>0){ //已缴纳保证金
					submitBid(anonymous);
				}else{
					// With no deposit paid and a balance below the required deposit, for example
					// 80 against 100, a top-up prompt appears; confirming only dismisses it and
					// stores the flag in pendingBid.
					if(mApp.getLoginUser().getMoney()<auction.getCashDeposit()){
						dialog = new AlertDialog(context);
						dialog.reset();
						dialog.setMessage("需缴纳"+SpanUtils.formatFloat(auction.getCashDeposit())+"元的保证金方可参加！余额不足，马上去充值。");
						dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setConfirmButton(context.getString(R.string.confirm), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								pendingBid=anonymous;
							}
						});
						dialog.show();
					}else{
						// When the balance covers the deposit, a zero deposit bids at once;
						// otherwise the user confirms the deposit amount before the bid is sent.
						if(auction.getMyCashDeposit()<auction.getCashDeposit()){
							if(auction.getCashDeposit()==0){
								submitBid(anonymous);
							}else{
								dialog = new AlertDialog(context);
								dialog.reset();
								dialog.setMessage("需缴纳"+SpanUtils.formatFloat(auction.getCashDeposit())+"元的保证金方可参加！");
								dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.setConfirmButton(context.getString(R.string.confirm), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										submitBid(anonymous);
									}
								});
								dialog.show();
							}
						}else{
							submitBid(anonymous);
						}

					}
				}
			}
		}else{
			LoginHelper.openLogin(context);
		}
	}
	/**
	 * Sends the typed amount, keeping the normal submit button unclickable until the request
	 * returns. Success and failure each show a tip, and when it hides the screen reloads with
	 * clearInput true so the box is emptied.
	 */
	private void submitBid(final int anonymous){
		final View submitButton=findViewById(R.id.input_add_price_submit);
		EditText input_add_price=(EditText)findViewById(R.id.input_add_price);
		submitButton.setClickable(false);
		AuctionUtils.placeBid((android.app.Activity)context, auction.getId(),Float.valueOf(input_add_price.getText().toString()),anonymous, new AuctionUtils.AuctionActionCallback() {
            @Override
            public void onSuccess(Auction data) {
				submitButton.setClickable(true);
				new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, "出价成功", true
						, new TipDialog.OnHideListener() {
							@Override
							public void onHide() {
								reflash(true);
							}
						});
            }
            @Override
            public void error(String msg) {
				submitButton.setClickable(true);
				new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_alert_white, msg, true
						, new TipDialog.OnHideListener() {
							@Override
							public void onHide() {
								reflash(true);
							}
						});
            }
        });
	}
	/**
	 * Focus shows the price area and hides the hint; losing focus reverses this.
	 */
	public static final void bindAddpriceText(final Context context, final EditText input_add_price,
                                              final View input_price_hint, final View input_price_wrap){
        input_add_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    input_price_hint.setVisibility(View.GONE);
					input_price_wrap.setVisibility(View.VISIBLE);
                }else{
                    input_price_hint.setVisibility(View.VISIBLE);
					input_price_wrap.setVisibility(View.GONE);
                }
            }
        });
    }

	/**
	 * Draws the status text and countdown bar from the auction's server time, then starts a
	 * one-second tick that advances that time locally. It runs on each refresh, and a fresh
	 * auction brings a new server time; the tick reads the auction field, so it follows the
	 * replacement.
	 */
	private void initStatusAndTimer(){
		AuctionUtils.showStatusText(context, auction, (TextView) this.findViewById(R.id.status_flag));
		AuctionUtils.bindAuctionItem(context,auction, barWrap,auction.getServerTime());
		final Timer statusTimer = new Timer();
		// Each tick redraws the status. While server time is below end time it adds 1 and redraws
		// the bar; once the end time is reached it cancels its timer after a last redraw.
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what == 1){
					AuctionUtils.showStatusText(context,auction, (TextView) findViewById(R.id.status_flag));
					if(auction.getServerTime() < auction.getEndTime()) {
						auction.setServerTime(auction.getServerTime()+1);
						AuctionUtils.bindAuctionItem(context, auction,barWrap, auction.getServerTime());
					}else{
						statusTimer.cancel();
						AuctionUtils.bindAuctionItem(context, auction, barWrap, auction.getServerTime());
					}
				}
				super.handleMessage(msg);
			};
		};
		// the tag marks that the one-second countdown is already running
		if(barWrap.getTag() == null) {
			// Only the first call on this screen schedules the tick, because the tag stays set
			// afterwards. The finish listener cancels the tick when the activity closes.
			TimerTask task = new TimerTask(){
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			statusTimer.schedule(task, 1000, 1000);
			((BaseActivity)context).addOnFinishLitener(new BaseActivity.OnFinishListener() {
				@Override
				public void onFinish(){
					try {
						statusTimer.cancel();
					}catch (Exception ex){}
				}
			});
			barWrap.setTag(true);
		}
		((TextView)findViewById(R.id.views)).setText(auction.getHits() + "人围观");
	}
}
