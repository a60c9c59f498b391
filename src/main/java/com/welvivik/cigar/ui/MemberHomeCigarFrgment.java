/*
 * Shows one member's home page: a header with avatar, cover, follow button, counts, an optional
 * seller profile and three content tabs, above a list of that member's posts, cigars or cigar
 * reviews. initHeaderContent reads the arguments stored by newInstanceForUser. setupViews builds
 * the profile request, and handleJson parses its reply into user and testData. initHeaderLayout
 * picks the list endpoint from type and testData, and createHeaderView fills the header from user.
 * Tab clicks do not reload anything here; they hand the chosen type and current scroll offset to a
 * TabListener. UserReceiver broadcasts update user and redraw the header through refreshHeader.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.adapter.CigarAdapter2;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.SellerProfile;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户主页
 *
 */
public class MemberHomeCigarFrgment extends BaseHeaderListFrgment {

	/**
	 * Argument key for a serialized User; initHeaderContent copies the same object into both
	 * testData and user.
	 */
	public static final String USER_KEY = "user";

	public static final String FROM_KEY = "from";

	public static final String FROM_MESSAGE = "fromMessage";

	public static final String TYPE_KEY = "type";

	/** 帖子 */
	public static final String TYPE_POST = "typePost";
	
	/** 雪茄 */
	public static final String TYPE_CIGAR = "typeCigar";

	/** 雪茄点评 */
	public static final String TYPE_CIGAR_RATE = "typeCigarRate";
	
	/**
	 * When null, tab clicks do nothing; it is assigned directly or through setTabListener.
	 */
	public TabListener tabListener;
	
	/**
	 * Comes from the "id" argument and is 0 when absent. handleJson overwrites it with the parsed
	 * user's id, and the seller profile lookup uses it.
	 */
	protected int userId;
	
	/**
	 * Added URL-encoded to the profile request when not empty, so a member can be looked up by
	 * nickname.
	 */
	protected String nickname;

	User user;
	
	/**
	 * Expected to be TYPE_POST, TYPE_CIGAR or TYPE_CIGAR_RATE; it selects both the list endpoint
	 * and the highlighted tab.
	 */
	String type;
	
	/**
	 * When equal to FROM_MESSAGE, the chat button finishes the activity instead of opening a new
	 * chat.
	 */
	String from;

	protected UserReceiver userReceiver;

	/**
	 * Row heights keyed by adapter position. A row's height is recorded only when getScrollOffset
	 * runs while that row is first visible, and getScrollOffset sums these heights for rows
	 * scrolled off the top.
	 */
	protected Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();


	/**
	 * Pixel scroll estimate: the amount the first visible row sticks out above the top, plus the
	 * cached heights of every earlier position. Example: first visible position 2 with top -30 and
	 * cached heights 400 and 120 gives 30+400+120 = 550. Positions with no cached height add
	 * nothing.
	 */
	protected int getScrollOffset() {
		View c = listView.getChildAt(0); //this is the first visible row

		int scrollY = -c.getTop();
		// Caches the current first row before summing, so later calls can count it once it scrolls
		// away.
		itemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
		for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
			if (itemHeights.get(i) != null) { //(this is a sanity check)
				scrollY += itemHeights.get(i); //add all heights of the views that are gone
			}
		}

		return scrollY;
	}
	
	/**
	 * Implemented by the host, which gets the newly chosen type and the scroll offset and can show
	 * content for that type.
	 */
	public interface TabListener  {
		
		public void onTabChanged(String type, int scrollYPos);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 9 is the one started by the edit-cover button. Only the first selected
		// picture is uploaded and any others are ignored.
		if (requestCode == 9 && data != null) {
			ArrayList<TagPic> contentPictures =  (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");

			if (contentPictures != null && contentPictures.size() > 0) {
				// 上传封面
				TagPic picLitPic = contentPictures.get(0);
				uploadLitpic(picLitPic);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception while unregistering is ignored so that destruction completes.
		try {
			if (userReceiver != null) {
				activity.unregisterReceiver(this.userReceiver);
			}
		} catch (Exception e) {}
	}

	/**
	 * 创建不带用户对象的主页
	 * @param from
	 * @param type
	 * @param userId
	 * @param nickname
	 */
	public static BaseListFragment newInstance(String from, String type, int userId, String nickname) {
		// Passes a null user, so the header stays empty until handleJson has parsed the profile.
		return newInstanceForUser(null, from, type, userId, nickname);
	}

	/**
	 * 滚动切换Title
	 * @param flag
	 */
	protected void updateTitleBar(boolean flag) {

		ImageView imgBack = ((ImageView) rootView.findViewById(R.id.imgBack));
		ImageView imgMore = ((ImageView) rootView.findViewById(R.id.imgMore));

		View barDivider = rootView.findViewById(R.id.barDivider);
		TextView titleText = (TextView) rootView.findViewById(R.id.title_title_ex);
		View titleView = rootView.findViewById(R.id.titlebar_wrap);


		if (!flag) {
			// 透明标题栏
			imgBack.setImageResource(R.drawable.ic_back_white_shadow);
			imgMore.setImageResource(R.drawable.ic_memberhome_more_shadow);

			barDivider.setVisibility(View.GONE);
			titleView.setBackground(null);
			titleText.setVisibility(View.GONE);

			ImmersionBar.with(this).statusBarDarkFont(false).init();

		} else {

			imgBack.setImageResource(R.drawable.ic_back);
			imgMore.setImageResource(R.drawable.ic_memberhome_more);

			barDivider.setVisibility(View.VISIBLE);
			titleView.setBackground(activity.getResources().getDrawable(R.drawable.topbar_bg));
			titleText.setVisibility(View.VISIBLE);

			if (user != null) {
				titleText.setText(user.getNickname());
			}

			ImmersionBar.with(this).statusBarDarkFont(true).init();
		}
	}

	@Override
	public void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_member_home_new, container, false);

		from = getArguments().getString(FROM_KEY);

		userId = getArguments().getInt("id", 0);
		
		nickname = getArguments().getString("nickname");
		
		type = getArguments().getString(TYPE_KEY);
		// testData and user start as the same argument object. initHeaderLayout reads the id from
		// testData, while the header views read user.
		testData = getArguments().getSerializable(USER_KEY);

		user = (User) getArguments().getSerializable(USER_KEY);

		// Registered here so that onDestroy has a receiver to unregister.
		registerUserReceiver(activity);
	}
	@Override
	public void createAdapter() {
		adapter = new CigarAdapter2(activity, (List) dataList); 
	}

	@Override
	public void setupViews() {
		// Profile request. uid is added only when nonzero, token only when logged in, and nickname
		// only when non-empty. Example: userId 42, logged out, nickname "A B" appends
		// "&uid=42&nickname=A%20B".
		url2 = "http://data.app.example/app/member.php?action=getinfo";

		if (userId != 0) {
			url2 += "&uid=" + String.valueOf(userId);
		}

		if (accountManager.isLogin()) {
			url2 += "&token=" + accountManager.getAccessTokenManager().getToken();
		}
		if (!TextUtils.isEmpty(nickname)) {
			url2 += "&nickname="+Uri.encode(nickname);
		}
	}

	@Override
	public void initHeaderLayout() {

		// type must be non-null and testData must be a User. contype 1 is used for posts and 3 for
		// cigars, and reviews use a separate action. Token and page stay as two %s placeholders in
		// that order.
		if (type.equals(TYPE_POST)) {
			url = "http://data.app.example/app/conlist.php?action=conlist&contype=1&uid=" + String.valueOf(((User) testData).getId()) +"&token=%s&page=%s";
		} else if (type.equals(TYPE_CIGAR)) {
			url = "http://data.app.example/app/conlist.php?action=conlist&contype=3&uid=" + String.valueOf(((User) testData).getId()) +"&token=%s&page=%s";
		} else if (type.equals(TYPE_CIGAR_RATE)) {
			url = "http://data.app.example/app/content.php?action=criticsList&uid=" + String.valueOf(((User) testData).getId()) +"&token=%s&page=%s";
		}
	}

	@Override
	public void createHeaderView() {
		ViewGroup headerView;

		// No header is built until a user object exists.
		if (user == null) {
			return;
		}

		headerView = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.view_member_home_header_new, null);
		// The empty and error views are taken from inside the header, so they appear beneath the
		// profile section.
		contentView = headerView;

		emptyView = (ViewGroup) headerView.findViewById(R.id.listemptyview);

		errorView = (ViewGroup) headerView.findViewById(R.id.listerrorview);

		ImageView logoImageView = (CircleImageView) headerView.findViewById(R.id.user_avatar);
		TextView nameTextView = (TextView) headerView.findViewById(R.id.name);
		TextView descPreTextView = (TextView) headerView.findViewById(R.id.desc_ex);

		View focusAddView = headerView.findViewById(R.id.add_focus);
		TextView focusAddTxt = (TextView) headerView.findViewById(R.id.add_focus_txt);
		View focusAddGapView = headerView.findViewById(R.id.add_focus_gap);

		View writeZiXun = headerView.findViewById(R.id.chat);
		View writeZiXunBar = headerView.findViewById(R.id.chat_bar);
		View editCover = headerView.findViewById(R.id.edit_cover);
		
		View memberMine2VM = headerView.findViewById(R.id.member_mine_2vm);
		View memberMineSetting = headerView.findViewById(R.id.member_mine_setting);

		TextView followingTextView = (TextView) headerView.findViewById(R.id.fans);
		TextView followersTextView = (TextView) headerView.findViewById(R.id.focus);

		ViewGroup usrLevelWrap = (ViewGroup) headerView.findViewById(R.id.v_flag_wrap);
		// title tab
		ViewGroup tabWrap = (ViewGroup) headerView.findViewById(R.id.tab_wrap);
		ViewGroup tabPost= (ViewGroup) headerView.findViewById(R.id.tab_post);
		ViewGroup tabCigar= (ViewGroup) headerView.findViewById(R.id.tab_cigar);
		ViewGroup tabCigarRate = (ViewGroup) headerView.findViewById(R.id.tab_cigar_rate);

		ImageView coverImageView = (ImageView) headerView.findViewById(R.id.cover);

		final ViewGroup headerViewActual = headerView;

		if (user != null) {

			// Own page: hide chat, show cover editing, QR code and settings. Another member's page
			// while logged in: show chat, hide editing and settings. Logged out: hide chat,
			// editing and settings.
			if (accountManager.isLogin() && accountManager.getCurrentUser() != null) {
				if (accountManager.getCurrentUser().getId() == user.getId()) {

					writeZiXunBar.setVisibility(View.GONE);
					editCover.setVisibility(View.VISIBLE);
					
					memberMine2VM.setVisibility(View.VISIBLE);
					memberMineSetting.setVisibility(View.VISIBLE);

				} else {
					editCover.setVisibility(View.GONE);
					writeZiXunBar.setVisibility(View.VISIBLE);

					memberMineSetting.setVisibility(View.GONE);
				}
			} else {
				writeZiXunBar.setVisibility(View.GONE);
				editCover.setVisibility(View.GONE);
				
				memberMineSetting.setVisibility(View.GONE);
			}

			// 编辑背景
			editCover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 9 must match the check in onActivityResult; select_count_mode 0
					// is passed to the selector.
					Intent i = new Intent(activity, MultiImageSelectorActivity.class);
					i.putExtra("select_count_mode", 0);
					startActivityForResult(i, 9);
				}
			});
			
			// 编辑我的资料
			memberMineSetting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (accountManager.isLogin()) {
						Intent intent = new Intent(activity, MineEditInfoActivity.class);
						// This local shadows the field and holds the logged-in account, not the
						// member shown on the page.
						User user = accountManager.getCurrentUser();
						if (user != null) {
							intent.putExtra("id", user.getId());
							intent.putExtra("avatar", user.getAvatar());
							intent.putExtra("username", user.getUsername());
							intent.putExtra("sex", user.getSex());
							intent.putExtra("location", user.getLocation());
							intent.putExtra("signature", user.getSignature());
						}
						startActivity(intent);
					} else {
						LoginHelper.openLogin(activity);
					}
				}
			});

			// 我的二维码
			memberMine2VM.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user != null) {
						ActivityNavigator.openQrcode(activity, user.getShareQrcode());
					}
				}
			});

			// 聊天
			writeZiXun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (from != null && from.equals(FROM_MESSAGE)) {
						activity.finish();
					} else {
						ActivityNavigator.openChat(activity, user.getId(), 
								user.getNickname(), user.getAvatar());
					}
				}
			});


			Glide.with(activity)
			.load(user.getAvatar())
			.error(R.drawable.ic_user_avatar)
			.crossFade()
			.into(logoImageView);

			
			logoImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, UserAvatarActivity.class);
					intent.putExtra("user", user);
					activity.startActivity(intent);
				}
			});
			
			// A positive isFocus means the viewer already follows this member.
			if (user.getIsFocus() > 0) {
				focusAddView.setBackgroundResource(R.drawable.ic_home_focus_ed);
				focusAddGapView.setVisibility(View.GONE);
				focusAddTxt.setText(R.string.focus_added);
				focusAddTxt.setTextColor(getResources().getColor(R.color.white));
			} else {
				focusAddGapView.setVisibility(View.VISIBLE);
				focusAddView.setBackgroundResource(R.drawable.ic_home_focus);
				focusAddTxt.setText(R.string.add_follow);
				focusAddTxt.setTextColor(getResources().getColor(R.color.white));
			}

			focusAddView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (accountManager.isLogin()) {
						// Only network availability is checked, not the connection type.
						final boolean isWifi = NetworkUtils.isNetworkAvailable(activity);
						if (isWifi) {
							// The current state is sent before it is flipped locally, and the
							// header redraws without waiting for a reply. Example: isFocus 1 is
							// sent as 1, then set to 0, and the button shows "follow" again.
							CigarApi3.UserRelationApi.followUser(activity, user.getId(), user.getIsFocus());

							user.setIsFocus(user.getIsFocus() != 0 ? 0 : 1);
							refreshHeader();
						} else {
							new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, 
									R.string.tip_load_wifi_failure, true);
						}
					} else {
						LoginHelper.openLogin(activity);
					}
				}
			});


			nameTextView.setText(user.getUsername());

			followingTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator.openFans(activity, user.getId(), user.getNickname());
				}
			});

			followersTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator.openFocus(activity, user.getId(), user.getNickname());
				}
			});

			// Each count is followed by a line break and a label, so the number sits above the
			// label.
			followersTextView.setText(String.valueOf(user.getStatusFocus()) + "\n关注");
			followingTextView.setText(String.valueOf(user.getStatusFans()) + "\n粉丝");

			if (user != null) {
				VipHelper.showUserLevel(activity, Relation.valueOf(user), usrLevelWrap);
			}

			descPreTextView.setVisibility(View.VISIBLE);
			// The signature line is hidden when empty rather than left blank.
			if (user.getSignature() != null && !TextUtils.isEmpty(user.getSignature())) {
				descPreTextView.setText(user.getSignature());
			} else {
				descPreTextView.setVisibility(View.GONE);
			}

			// The cover is loaded only when litpic is non-empty; otherwise the image from the
			// layout stays.
			if (user.getLitpic() != null && !TextUtils.isEmpty(user.getLitpic())) {

				Glide.with(activity)
				.load(user.getLitpic())
				.centerCrop()
				.error(R.drawable.ic_home_bg_new)
				.centerCrop()
				.crossFade()
				.into(coverImageView);

			}

			// 默认高亮
			if (type != null && type.equals(TYPE_CIGAR)) {
				DisplayUtils.selectTab(activity, tabWrap, 1, 0);
			} else if (type != null && type.equals(TYPE_POST)) {
				DisplayUtils.selectTab(activity, tabWrap, 0, 0);
			} else if (type != null && type.equals(TYPE_CIGAR_RATE)) {
				DisplayUtils.selectTab(activity, tabWrap, 2, 0);
			}
			
			// 帖子
			tabPost.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabListener != null) {
						// Clicking the tab that is already selected does nothing.
						if (type != null && !type.equals(TYPE_POST)) {
							tabListener.onTabChanged(TYPE_POST, getScrollOffset());
						}
					}

				}
			});

			// 雪茄
			tabCigar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabListener != null) {
						if (type != null && !type.equals(TYPE_CIGAR)) {
							tabListener.onTabChanged(TYPE_CIGAR, getScrollOffset());
						}
					}

				}
			});

			// 雪茄点评
			tabCigarRate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabListener != null) {
						if (type != null && !type.equals(TYPE_CIGAR_RATE)) {
							tabListener.onTabChanged(TYPE_CIGAR_RATE, getScrollOffset());
						}
					}
				}
			});
			
			// Requested each time the header is built. The profile block appears only when a
			// non-null profile comes back, and errors leave it hidden.
			CigarApi.SellerApi.getSellerProfile(activity, userId, new CigarApi.SellerProfileCallback() {

				@Override
				public void onSellerProfile(SellerProfile sellerProfile) {
					if (sellerProfile != null) {
						// Looked up through headerViewActual because the callback can run after
						// the method returns and needs a final reference.
						ViewGroup profile = (ViewGroup) headerViewActual.findViewById(R.id.profile);
						ImageView profileLitPic = (ImageView) headerViewActual.findViewById(R.id.profile_pic);
						TextView profileTitle = (TextView) headerViewActual.findViewById(R.id.profile_title);
						TextView profileDesc = (TextView) headerViewActual.findViewById(R.id.profile_desc);
						
						profile.setVisibility(View.VISIBLE);
						profileTitle.setText(sellerProfile.getShop_name());
						profileDesc.setText(sellerProfile.getShop_about());
						Glide.with(activity)
						.load(sellerProfile.getShop_litpic())
						.placeholder(R.drawable.ic_loading_default)
						.centerCrop()
						.crossFade()
						.into(profileLitPic);
						
						profile.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ActivityNavigator.openSellerProfile(activity, userId);
							}
						});
					}
				}

				@Override
				public void error(String errorMsg) {
				}
			});
		}
	}

	@Override
	public void configList() {

		final View barAction = rootView.findViewById(R.id.btn_more);

		View back = rootView.findViewById(R.id.title_left_ex);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		barAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (user != null) {
					// An integer result from the share dialog closes the page; object results are
					// ignored.
					ShareDialog.showUserDialog(activity, user, new CigarApi3.IntOrObjectCallback() {

						@Override
						public void onResult(BaseObject object) {
						}

						@Override
						public void onResult(int position) {
							activity.finish();
						}
					});
				}
			}
		});

		// The more button is hidden when the user is unknown, the viewer is logged out or has no
		// current user, or the page is the viewer's own.
		if (user == null || !accountManager.isLogin() || accountManager.getCurrentUser() == null
				|| (accountManager.getCurrentUser().getId() == user.getId())) {
			barAction.setVisibility(View.GONE);
		} else {
			barAction.setVisibility(View.VISIBLE);
		}

		listView.setXScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// While the first row, the header, is visible, the title bar stays transparent
				// over the cover.
				if (firstVisibleItem == 0) {
					updateTitleBar(false);

				} else {
					updateTitleBar(true);
				}
			}
		});
	}

	public static BaseListFragment newInstanceForUser(User user, String from, String type, int userId, String nickname) {
		// Built through the base factory with the default empty-state icon, text and layout. The
		// arguments are added afterwards, and their keys, including the literal "id" and
		// "nickname", must match those read in initHeaderContent.
		BaseListFragment listFrgment = BaseListFragment
				.createFragment("", R.drawable.ic_none_default, R.string.empty_default, false,
						R.layout.view_empty, false, MemberHomeCigarFrgment.class);

		listFrgment.getArguments().putString(FROM_KEY, from);
		listFrgment.getArguments().putString(TYPE_KEY, type);
		listFrgment.getArguments().putString("nickname", nickname);
		listFrgment.getArguments().putInt("id", userId);
		listFrgment.getArguments().putSerializable(USER_KEY, user);
		return listFrgment;
	}

	@Override
	public void handleJson(JSONObject jsonObj) {

		try {
			if (jsonObj.has("data") && !"".equals(jsonObj.getString("data"))) {
				user = User.parseJson(context, null, jsonObj);

				testData = user;
				userId = user.getId();
				statusHandler.sendEmptyMessage(3);
			} else {

				statusHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			statusHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Register broadcast receiver for user changes.
	 *
	 * @param activity
	 *            Activity.
	 */
	protected void registerUserReceiver(Activity activity) {
		this.userReceiver = new UserReceiver();
		// The action string must match the one used by the sender of follow and profile updates.
		// On Android 13 and later the receiver is registered as not exported.
		IntentFilter filter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(userReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(userReceiver, filter);
		}
	}


	/**
	 * Broadcast receiver for user changes.
	 */
	protected class UserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// This local is the user carried by the broadcast and shadows the field.
			User user = (User) bundle.getSerializable("userExtra");
			int userid = bundle.getInt("userIdExtra");
			int userflag = bundle.getInt("userFlagExtra");
			int usertype = bundle.getInt("userTypeExtra");

			if(userid == 0 || usertype == 0) {
				return;
			}

			if (MemberHomeCigarFrgment.this.user != null && MemberHomeCigarFrgment.this.user.getId() == userid) {
				switch (usertype) {
				case 2:
					MemberHomeCigarFrgment.this.user.setIsFocus(userflag);
					refreshHeader();
					break;

				case 1:
					activity.finish();
					break;
				case 3:
					if (user.getLitpic() != null) {
						MemberHomeCigarFrgment.this.user.setLitpic(user.getLitpic());
						refreshHeader();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void addItem(Object object) {
		JSONObject jsonObject = (JSONObject)object;
		BaseObject cigar = Cigar.getWineFromJSONObject(context, jsonObject);
		boolean isExist = false;
		for(Object wine: dataList){
			if(cigar.getId() == ((Cigar)wine).getId()) {
				isExist = true;
				break;
			}
		}

		if(!isExist) {
			dataList.add(cigar);
		}
	}



	/**
	 * Always returns the list to its first row. When scrollYPos reaches the header's measured
	 * height, it also switches the title bar to transparent. Any exception is ignored.
	 */
	public void onScrollPosition(int scrollYPos) {
		try {
			if (headerView != null) {

				if (scrollYPos < DisplayUtils.measureHeight(activity, headerView)) {
					listView.setSelectionFromTop(0, 0);
				} else {
					listView.setSelectionFromTop(0, 0);
					updateTitleBar(false);
				}
			}
		} catch(Exception e) { }
	}

	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	/**
	 * 上传封面图片
	 */
	public void uploadLitpic(TagPic litpic) {
		final TipDialog progressDialog = new TipDialog(activity).showMessage(
				R.drawable.rotate_loading_white, "正在上传图片", false);

		CigarApi3.TypedUploadApi.uploadTypedImage(activity, litpic, 
				"userlitpic", new CigarApi3.TagPicCallback() {

			@Override
			public void onResult(TagPic litPic) {
				if (litPic.getUrl() != null) {

					progressDialog.dismiss();

					user.setLitpic(litPic.getUrl());

					BroadcastSender.sendFollowUserState(activity, user);

				} else {
					progressDialog.showMessage(R.drawable.ic_alert_white, "上传失败", true);
				}
			}
		});

	}
}
