/*
 * Shows a member's home page: a header with avatar, cover, follow and fan counts, an optional
 * seller shop and three tabs, above a paged list of that member's posts, cigars or cigar ratings.
 * Arguments written by createFragment are read in initHeaderContent. setupViews then builds the
 * profile request and initHeaderLayout picks the list request from the type. handleJson stores the
 * parsed User, which createHeaderView binds into the header. Follow, block and cover changes
 * arrive as a broadcast handled by UserReceiver, which edits the shared user and refreshes the
 * header; it is registered in initHeaderContent and unregistered in onDestroy.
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
import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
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

public class MemberHomeNewFrgment extends BaseHeaderListFrgment {
    /**
     * When this equals EXTRA_FROM_MESSAGE the chat button just finishes the activity instead of
     * opening a new chat screen.
     */
    String from;
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_FROM_MESSAGE = "fromMessage";
	public static final String EXTRA_TYPE = "type";
	public static final String TYPE_POST = "typePost";
	public static final String TYPE_CIGAR = "typeCigar";
	public static final String TYPE_CIGAR_RATE = "typeCigarRate";
	public static final String EXTRA_USER = "user";
	/**
	 * One of TYPE_POST, TYPE_CIGAR or TYPE_CIGAR_RATE; it selects both the list request in
	 * initHeaderLayout and which header tab is highlighted.
	 */
	String type;
	/**
	 * Comes from the arguments and is replaced by handleJson; header binding, every click handler,
	 * the receiver and the upload callback all read and mutate this same object.
	 */
	User user;
	/**
	 * Zero means no id was given; it feeds the uid parameter and the shop lookup, and handleJson
	 * overwrites it with the parsed user's id.
	 */
	protected int userId;
	protected String nickname;
	
	protected UserReceiver userReceiver;

    /** Estimates the list's scroll offset from the cached heights of the rows above the first visible one. */
    protected int computeScrollY() {
        // The first visible row's top is zero or negative once it scrolls under the list edge, so
        // negating it gives the hidden part of that row.
        View c = listView.getChildAt(0);
        int scrollY = -c.getTop();
        // Caching the current row's height here is the only place itemHeights is filled, so
        // offsets become exact only for rows that have once been first visible. For example, with
        // rows 0 and 1 cached at 400 and 120 and row 2 first at top -30, the result is 30 + 400 +
        // 120 = 550.
        itemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
            // Rows never measured add nothing, so the estimate can fall short of the real offset.
            if(itemHeights.get(i) != null) {
                scrollY += itemHeights.get(i);
            }
        }
        return scrollY;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9 matches the request started by the edit-cover button; only the first selected
        // picture is uploaded.
        if (requestCode == 9 && data != null) {
            ArrayList<TagPic> photoes = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
            if (photoes != null && photoes.size() > 0) {
				final TagPic tagPic = photoes.get(0);
				uploadPicture(tagPic);
            }
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so any exception here is
		// ignored rather than crashing teardown.
		try {
			if (userReceiver != null) {
				activity.unregisterReceiver(userReceiver);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Passes a null user, so the header stays unbuilt until handleJson supplies one.
	 */
	public static BaseListFragment createFragment(String from, String type, int userId, String nickname) {
		return createFragment(null, from, type, userId, nickname);
	}
	
	/**
	 * With show false the bar is transparent over the cover, with shadowed icons, no divider or
	 * title and light status-bar text; with show true it gets the solid background, divider, the
	 * user's nickname and dark status-bar text. Views are looked up on each call, and the scroll
	 * listener calls it on every scroll event.
	 */
	protected void updateTitleBar(boolean show) {
	    ImageView btnBack = (ImageView) rootView.findViewById(R.id.imgBack);
	    ImageView imgMore = (ImageView) rootView.findViewById(R.id.imgMore);
        View barDivider = rootView.findViewById(R.id.barDivider);
        View barBg = rootView.findViewById(R.id.titlebar_wrap);
	    TextView title = (TextView) rootView.findViewById(R.id.title_title_ex);
	    if(!show) {
	        btnBack.setImageResource(R.drawable.ic_back_white_shadow);
	        imgMore.setImageResource(R.drawable.ic_memberhome_more_shadow);
            barDivider.setVisibility(View.GONE);
            barBg.setBackground(null);
	        title.setVisibility(View.GONE);
            ImmersionBar.with(this).statusBarDarkFont(false).init();
	    } else {
            btnBack.setImageResource(R.drawable.ic_back);
            imgMore.setImageResource(R.drawable.ic_memberhome_more);
            barDivider.setVisibility(View.VISIBLE);
            barBg.setBackground(activity.getResources().getDrawable(R.drawable.topbar_bg));
            title.setVisibility(View.VISIBLE);
            if(user != null) {
                title.setText(user.getNickname());
            }
            ImmersionBar.with(this).statusBarDarkFont(true).init();
	    }
	}

	@Override
	public void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_member_home_new, container,
				false);
		// These keys must match the ones written in createFragment(User, ...), including the
		// literal "id" and "nickname".
		from = getArguments().getString(EXTRA_FROM);
		userId = getArguments().getInt("id", 0);
		nickname = getArguments().getString("nickname");
		type = getArguments().getString(EXTRA_TYPE);
		// testData and user hold the same argument object; initHeaderLayout reads the id through
		// testData.
		testData = getArguments().getSerializable(EXTRA_USER);
		user = (User) getArguments().getSerializable(EXTRA_USER);

		// Must pair with the unregister in onDestroy, or the activity keeps a receiver after this
		// fragment is gone.
		registerUserReceiver(activity);
	}
	
	@Override
	public void createAdapter() {
	    // The raw List cast lets the adapter share dataList, which addItem fills with Article
	    // objects.
	    adapter = new ListArticleNewAdapter((List) dataList, activity);
	}

	@Override
	public void setupViews() {
		// Each parameter is appended only when available: uid when non-zero, token when logged in,
		// nickname when non-empty. For example, id 42, logged out and nickname "A B" give
		// "&uid=42&nickname=A%20B", because Uri.encode escapes the space.
		url2 = "http://data.humidor.example/app/member.php?action=getinfo";
		if (userId != 0) {
			url2 += "&uid=" + String.valueOf(userId);
		}
		if (accountManager.isLogin()) {
			url2 += "&token=" + accountManager.getAccessTokenManager().getAccessToken();
		}
		if(!TextUtils.isEmpty(nickname)) {
			url2 += "&nickname=" + Uri.encode(nickname);
		}
	}
	
	@Override
	public void initHeaderLayout() {
		// Each type uses its own endpoint with the member's id fixed in; token and page stay as %s
		// placeholders to be filled per request. An unknown type leaves url unchanged.
		if (type.equals(TYPE_POST)) {
			url = "http://data.humidor.example/app/conlist.php?action=conlist&contype=1&uid="
					+ User.class.cast(testData).getId() + "&token=%s&page=%s";
		} else if (type.equals(TYPE_CIGAR)) {
			url = "http://data.humidor.example/app/conlist.php?action=conlist&contype=3&uid="
					+ User.class.cast(testData).getId() + "&token=%s&page=%s";
		} else if (type.equals(TYPE_CIGAR_RATE)) {
			url = "http://data.humidor.example/app/content.php?action=criticsList&uid="
					+ User.class.cast(testData).getId() + "&token=%s&page=%s";
		}
	}
	
	@Override
	public void createHeaderView() {
		// Without a user nothing is inflated, so no header, empty view or error view is created.
		if(user == null) {
			return;
		}
		contentView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_member_home_header_new, null);
		emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
		errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);
		// Kept final so the asynchronous shop callback can look up the seller views after the
		// request returns.
		final ViewGroup container = contentView;
		if (user != null) {
			final ImageView imgAvatar = (CircleImageView) contentView.findViewById(R.id.user_avatar);
			final TextView name = (TextView) contentView.findViewById(R.id.name);
			final TextView desc = (TextView) contentView.findViewById(R.id.desc_ex);
			final View addFocus = contentView.findViewById(R.id.add_focus);
			final TextView addFocusTxt = (TextView) contentView.findViewById(R.id.add_focus_txt);
			final View addFocusHolder = contentView.findViewById(R.id.add_focus_gap);
			final View chat = contentView.findViewById(R.id.chat);
			final View chatHolder = contentView.findViewById(R.id.chat_bar);
            final View editCover = contentView.findViewById(R.id.edit_cover);
            final View mine2vm = contentView.findViewById(R.id.member_mine_2vm);
            final View mineSetting = contentView.findViewById(R.id.member_mine_setting);
			final TextView fans = (TextView) contentView.findViewById(R.id.fans);
			final TextView focus = (TextView) contentView.findViewById(R.id.focus);
			final ViewGroup vFlags = (ViewGroup) contentView.findViewById(R.id.v_flag_wrap);
			final ViewGroup tabWrap = (ViewGroup) contentView.findViewById(R.id.tab_wrap);
			final ViewGroup tabPost = (ViewGroup) contentView.findViewById(R.id.tab_post);
			final ViewGroup tabCigar = (ViewGroup) contentView.findViewById(R.id.tab_cigar);
			final ViewGroup tabCigarRate = (ViewGroup) contentView.findViewById(R.id.tab_cigar_rate);
			final ImageView cover = (ImageView) contentView.findViewById(R.id.cover);
            if (user != null) {
				// The viewer's own page shows cover editing, QR code and settings and hides chat;
				// another logged-in viewer sees chat but not cover editing or settings; a
				// logged-out viewer sees neither chat, cover editing nor settings.
				if(accountManager.isLogin() && accountManager.getCurrentUser() != null) {
					if(accountManager.getCurrentUser().getId() == user.getId()) {
						chatHolder.setVisibility(View.GONE);
                        editCover.setVisibility(View.VISIBLE);
                        mine2vm.setVisibility(View.VISIBLE);
                        mineSetting.setVisibility(View.VISIBLE);
					} else {
                        editCover.setVisibility(View.GONE);
						chatHolder.setVisibility(View.VISIBLE);
						mineSetting.setVisibility(View.GONE);
					}
				} else {
                    chatHolder.setVisibility(View.GONE);
                    editCover.setVisibility(View.GONE);
					mineSetting.setVisibility(View.GONE);
				}

                editCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                        // The result comes back to onActivityResult under request code 9.
                        intent.putExtra("select_count_mode", 0);
                        startActivityForResult(intent, 9);
                    }
                });

				mineSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (accountManager.isLogin()) {
                            Intent intent = new Intent(activity, MineEditInfoActivity.class);
							// This local shadows the field, so the settings editor is filled from
							// the logged-in account, not from the displayed member.
							User user = accountManager.getCurrentUser();
							if(user != null) {
								intent.putExtra("id", user.getId());
								intent.putExtra("avatar", user.getAvatar());
								intent.putExtra("username", user.getUsername());
								intent.putExtra("sex", user.getSex());
								intent.putExtra("location", user.getLocation());
								intent.putExtra("signature", user.getSignature());
							}
                            startActivity(intent);
						} else {
							LoginHelper.showLoginConfirmDialog(activity);
						}
					}
				});

                mine2vm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(user != null) {
                            ActivityNavigator.openQrCode(activity, user.getShareQrcode());
                        }
                    }
                });
	
				chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        if(from != null && from.equals(EXTRA_FROM_MESSAGE)) {
                            activity.finish();
                        } else {
                            ActivityNavigator.openChatWithUser(activity, user.getId(), user.getNickname(), user.getAvatar());
                        }
					}
				});
	
				// On load failure the default avatar drawable is shown.
				Glide.with(activity).load(user.getAvatar()).error(R.drawable.ic_user_avatar).crossFade()
						.into(imgAvatar);
				imgAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								UserAvatarActivity.class);
						intent.putExtra(EXTRA_USER, user);
						activity.startActivity(intent);
					}
				});
				// Any positive flag counts as already followed; both states use white text and
				// differ in background, label and the gap view.
				if (user.getIsFocus() > 0) {
					addFocus.setBackgroundResource(R.drawable.ic_home_focus_ed);
					addFocusHolder.setVisibility(View.GONE);
					addFocusTxt
							.setText(R.string.focus_added);
					addFocusTxt.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					addFocusHolder.setVisibility(View.VISIBLE);
					addFocus.setBackgroundResource(R.drawable.ic_home_focus);
					addFocusTxt
							.setText(R.string.add_follow);
					addFocusTxt.setTextColor(getResources().getColor(
							R.color.white));
				}
	
				addFocus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (accountManager.isLogin()) {
				            if (!NetworkUtils.isNetworkAvailable(activity)) {
				                TipDialog dialog = new TipDialog(activity);
				                dialog.showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
				            } else {
        			            // The server call gets the state before the toggle, then the flag
        			            // flips locally and the header is rebuilt without waiting for a
        			            // reply. For example, 0 is sent, becomes 1, and the button then
        			            // shows the followed label; any non-zero value becomes 0.
        			            CigarApi3.UserRelationApi.followUser(activity, user.getId(), user.getIsFocus());
        						user.setIsFocus(user.getIsFocus() == 0 ? 1 : 0);
        						refreshHeader();
				            }
						} else {
							LoginHelper.showLoginConfirmDialog(activity);
						}
					}
				});
				name.setText(user.getUsername());
				fans.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.openFans(activity, user.getId(),
								user.getNickname());
					}
				});
				focus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.openFollowing(activity,
								user.getId(), user.getNickname());
					}
				});
				// Count on the first line, label on the second.
				focus.setText(user.getStatusFocus() + "\n关注");
				fans.setText(user.getStatusFans() + "\n粉丝");
				if (user != null) {
					VipHelper.showUserLevel(activity, Relation.valueOf(user),
							vFlags);
				}
				desc.setVisibility(View.VISIBLE);
				// A null or empty signature hides the description line entirely.
				if (user.getSignature() == null
						|| TextUtils.isEmpty(user.getSignature())) {
					desc.setVisibility(View.GONE);
				} else {
					desc.setText(user.getSignature());
				}
				// The cover loads only for a non-empty picture address; otherwise the layout's own
				// image stays.
				if (user.getLitpic() != null && !TextUtils.isEmpty(user.getLitpic())) {
					Glide.with(activity).load(user.getLitpic()).centerCrop().error(R.drawable.ic_home_bg_new).centerCrop().crossFade().into(cover);
				}
				// Tab indexes are 0 for posts, 1 for cigars and 2 for ratings, matching the three
				// click handlers below.
				if (type != null && type.equals(TYPE_CIGAR)) {
					DisplayUtils.selectTab(activity, tabWrap, 1, 0);
				} else if (type != null && type.equals(TYPE_POST)) {
					DisplayUtils.selectTab(activity, tabWrap, 0, 0);
				} else if(type != null && type.equals(TYPE_CIGAR_RATE)) {
					DisplayUtils.selectTab(activity, tabWrap, 2, 0);
				}
				// Clicking the already selected tab does nothing; otherwise the listener receives
				// the target type with the offset from computeScrollY.
				tabPost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tabListener != null) {
						    if(type != null && !type.equals(TYPE_POST)) {
						        int scrollY = computeScrollY();
						        tabListener.onTabSelected(TYPE_POST, scrollY);
						    }
						}
					}
				});
				tabCigar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tabListener != null) {
                            if(type != null && !type.equals(TYPE_CIGAR)) {
                                int scrollY = computeScrollY();
                                tabListener.onTabSelected(TYPE_CIGAR, scrollY);
                            }
						}
					}
				});
				tabCigarRate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tabListener != null) {
                            if(type != null && !type.equals(TYPE_CIGAR_RATE)) {
                                int scrollY = computeScrollY();
                                tabListener.onTabSelected(TYPE_CIGAR_RATE, scrollY);
                            }
						}
					}
				});
				
				// Errors are ignored, so the shop section stays hidden unless a non-null profile
				// arrives.
				CigarApi.MiscApi.loadUserShop(activity, userId, new CigarApi.SellerCallback() {
					@Override
					public void error(String error) {
					}
					
					@Override
					public void onSellerProfile(SellerProfile profile) {
						if(profile != null) {
							ViewGroup sellerWrap = (ViewGroup) container.findViewById(R.id.profile);
							ImageView sellerPic = (ImageView) container.findViewById(R.id.profile_pic);
							TextView sellerTitle = (TextView) container.findViewById(R.id.profile_title);
							TextView sellerDesc = (TextView) container.findViewById(R.id.profile_desc);
							sellerWrap.setVisibility(View.VISIBLE);
							sellerTitle.setText(profile.getShop_name());
							sellerDesc.setText(profile.getShop_about());
							Glide.with(activity).load(profile.getShop_litpic()).placeholder(R.drawable.ic_loading_default)
			    					.centerCrop().crossFade().into(sellerPic);
							sellerWrap.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ActivityNavigator.openSellerProfile(activity, userId);
								}
							});
						}
					}
				});
			}
		}
	}

    @Override
    public void configList() {
		final View moreBtn = rootView.findViewById(R.id.btn_more);
		rootView.findViewById(R.id.title_left_ex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		
		// The share dialog's integer result finishes the page whatever its value; the object
		// result is ignored.
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(user != null) {
					ShareDialog.showUserDialog(activity, user, new CigarApi3.IntOrObjectCallback() {
						@Override
						public void onResult(BaseObject obj) {
							
						}
						@Override
						public void onResult(int successOrNot) {
							activity.finish();
						}
					});
				}
			}
		});
		
		// The more button is shown only when a logged-in viewer looks at someone else's page.
		if(user != null && accountManager.isLogin() && accountManager.getCurrentUser() != null
				&& accountManager.getCurrentUser().getId() != user.getId()) {
			moreBtn.setVisibility(View.VISIBLE);
		} else {
            moreBtn.setVisibility(View.GONE);
        }

        listView.setXScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While position 0, the header, is first visible the bar stays transparent over
				// the cover; past it the solid bar with the title appears.
				if(firstVisibleItem == 0) {
				    updateTitleBar(false);
				} else {
				    updateTitleBar(true);
				}
			}
		});
    }

	public static BaseListFragment createFragment(User user, String from, String type, int userId, String nickname) {
		// The base factory sets the empty-state drawable, text and layout; the extras below are
		// then added to the Bundle it created.
		BaseListFragment fragment = BaseListFragment.createFragment(
				"",
				R.drawable.ic_none_default,
				R.string.empty_default,
				false,
				R.layout.view_empty,
				false,
				MemberHomeNewFrgment.class);
		fragment.getArguments().putString(EXTRA_FROM, from);
		fragment.getArguments().putString(EXTRA_TYPE, type);
		fragment.getArguments().putString("nickname", nickname);
		fragment.getArguments().putInt("id", userId);
		fragment.getArguments().putSerializable(EXTRA_USER, user);
		return fragment;
	}

	@Override
	public void handleJson(JSONObject jsonObject) {
		User user = null;
		try {
			// A present and non-empty data field is parsed into the user, testData and userId
			// before status message 3 is sent; a missing or empty field, or any exception while
			// parsing, sends message 2.
			if (jsonObject.has("data")
					&& !"".equals(jsonObject.getString("data"))) {
				user = User.parseJson(context, null, jsonObject);
				this.user = user;
				this.testData = user;
				userId = user.getId();
				statusHandler.sendEmptyMessage(3);
			} else {
				statusHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			statusHandler.sendEmptyMessage(2);
		}
	}

	protected void registerUserReceiver(Activity activity) {
		userReceiver = new UserReceiver();
		// Android 13 and later take an export flag, and RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from inside the app; earlier versions use the two-argument form.
		IntentFilter filter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(userReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(userReceiver, filter);
		}
	}

	protected class UserReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			User userEx = (User) extras.getSerializable("userExtra");
			// Missing extras read as 0, and an id or type of 0 makes the event ignored; only
			// events for the displayed user are applied.
			int userId = extras.getInt("userIdExtra");
			int userFlag = extras.getInt("userFlagExtra");
			int userType = extras.getInt("userTypeExtra");
			if (userId != 0 && userType != 0) {
				if (user != null && user.getId() == userId) {
					// 1: user blocked or hidden, closes the page, 2: follow state changed, 3: cover picture changed
					switch (userType) {
					case 2:
						user.setIsFocus(userFlag);
						refreshHeader();
						break;
					case 1:
						activity.finish();
						break;
					case 3:
						// The cover is replaced only when the broadcast user carries a non-null
						// picture address.
						if(userEx.getLitpic() != null) {
							user.setLitpic(userEx.getLitpic());
							refreshHeader();
						}
						break;
					}
				}
			}
		}
	}
	
	@Override
    public void addItem(Object obj) {
	    // Each incoming row is parsed into an article, and dataList is scanned linearly, casting
	    // every entry to Article. An id already present, such as id 17 returned again on a later
	    // page, is dropped so each article appears once.
	    JSONObject json = (JSONObject) obj;
	    BaseObject article = Article.getArticleFromJsonObject(context, json);
	    boolean found = false;
	    for (Object existedObj : dataList) {
            Article existedArticle = (Article) existedObj;
            if(article.getId() == existedArticle.getId()) {
                found = true;
                break;
            }
        }
	    if(!found) {
	        dataList.add(article);
	    }
    }

    /**
     * Does nothing before a header view exists; any exception while measuring the header or moving
     * the list is swallowed.
     */
    public void restoreScroll(int scrollY) {
		try {
			if(headerView != null) {
				int headerHeight = DisplayUtils.measureHeight(activity, headerView);
				if(scrollY < headerHeight) {
					listView.setSelectionFromTop(0, 0);
				} else {
					listView.setSelectionFromTop(0, 0);
					updateTitleBar(false);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set by the owner of this fragment; while null, tab clicks have no effect.
	 */
	public TabSwitchListener tabListener;

	public void setTabListener(TabSwitchListener tabListener) {
		this.tabListener = tabListener;
	}

	/**
	 * Maps list position to row height in pixels; get returns null for positions never cached,
	 * which computeScrollY checks, and Hashtable rejects null keys or values.
	 */
	protected Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();

	/**
	 * Receives the tab type chosen by a header tab click and the scroll offset at the moment of
	 * the click.
	 */
	public interface TabSwitchListener {
		abstract void onTabSelected(String type, int scrollY);
	}

	public void uploadPicture(final TagPic pic) {
        // A non-cancellable loading dialog stays up until the callback either dismisses it or
        // turns it into a failure message.
        final TipDialog dialog = new TipDialog(activity).showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
		// The picture is uploaded under the "userlitpic" category. On success the new address is
		// stored on the shared user and sent out through BroadcastSender; the header is not
		// rebuilt directly here.
		CigarApi3.TypedUploadApi.uploadTypedImage(activity, pic, "userlitpic", new CigarApi3.TagPicCallback() {
            @Override
            public void onResult(TagPic pic) {
                if (pic.getUrl() != null) {
                    dialog.dismiss();
                    user.setLitpic(pic.getUrl());
					BroadcastSender.sendFollowUserState(activity, user);
                } else {
                    dialog.showMessage(R.drawable.ic_alert_white, "上传失败", true);
                }
            }
        });
    }
}
