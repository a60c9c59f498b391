/*
 * Shows a member's home page as a list fragment: a header with the member's profile, follow and
 * chat controls and three tabs, and below it a list of comment rows. Arguments stored by
 * newInstance are read in initHeaderContent. setupViews builds the profile request URL (url2), and
 * handleJson turns the reply into the shared user and testData fields. initHeaderLayout then uses
 * testData's id to pick the list URL for the current tab. createHeaderView builds the header only
 * once a user is known. A registered UserReceiver, together with the cover upload result, updates
 * that same user object and redraws the header through refreshHeader.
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
import com.welvivik.cigar.adapter.CommentRateAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Comment;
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
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberHomeCigarRateFrgment extends BaseHeaderListFrgment {
    public static final String FROM = "from";
    public static final String FROM_MESSAGE = "fromMessage";
    public static final String TYPE = "type";
    public static final String TYPE_POST = "typePost";
    public static final String TYPE_CIGAR = "typeCigar";
    public static final String TYPE_CIGAR_RATE = "typeCigarRate";
    public static final String KEY_USER = "user";
    User user;
    protected UserReceiver userReceiver;
    protected int userId;
    protected String nickname;
    String type;
    String from;
    public TabChangeListener tabChangeListener;
    /**
     * Caches row heights keyed by adapter position; getListScrollOffset fills it as rows scroll
     * into first place, and uses it to estimate the scroll distance.
     */
    protected Dictionary<Integer, Integer> listItemHeights = new Hashtable<Integer, Integer>();

    /**
     * Same as the five-argument factory with no preloaded user, so the header waits until
     * handleJson supplies one.
     */
    public static BaseListFragment newInstance(String from, String type, int userId, String nickname) {
        return newInstance(null, from, type, userId, nickname);
    }

    @Override
    public void handleJson(JSONObject json) {
        try {
            if (json.has("data") && !"".equals(json.getString("data"))) {
                user = User.parseJson(context, null, json);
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
     * Called from the list scroll listener and scrollToSection. false gives the transparent look
     * over the cover: shadowed icons, no bar background, no divider, no title and light status-bar
     * text. true gives the solid bar with normal icons, the nickname as title and dark status-bar
     * text.
     */
    protected void updateTitleBar(boolean showTitle) {
        ImageView imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        ImageView imgMore = (ImageView) rootView.findViewById(R.id.imgMore);
        View barDivider = rootView.findViewById(R.id.barDivider);
        TextView tvtitle = (TextView) rootView.findViewById(R.id.title_title_ex);
        View titleBar = rootView.findViewById(R.id.titlebar_wrap);
        if (!showTitle) {
            imgBack.setImageResource(R.drawable.ic_back_white_shadow);
            imgMore.setImageResource(R.drawable.ic_memberhome_more_shadow);
            barDivider.setVisibility(View.GONE);
            titleBar.setBackground(null);
            tvtitle.setVisibility(View.GONE);
            ImmersionBar.with(this).statusBarDarkFont(false).init();
        } else {
            imgBack.setImageResource(R.drawable.ic_back);
            imgMore.setImageResource(R.drawable.ic_memberhome_more);
            barDivider.setVisibility(View.VISIBLE);
            titleBar.setBackground(activity.getResources().getDrawable(R.drawable.topbar_bg));
            tvtitle.setVisibility(View.VISIBLE);
            // The nickname is only set when a user exists; otherwise the title keeps whatever text
            // it had.
            if (user != null) {
                tvtitle.setText(user.getNickname());
            }
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }

    }

    @Override
    public void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_member_home_new, container, false);
        from = this.getArguments().getString(FROM);
        userId = this.getArguments().getInt("id", 0);
        nickname = this.getArguments().getString("nickname");
        type = this.getArguments().getString(TYPE);
        // testData and user start as the same serialized argument, which may be null when the
        // fragment was created without a user.
        testData = this.getArguments().getSerializable(KEY_USER);
        user = (User) this.getArguments().getSerializable(KEY_USER);
        registerUserReceiver(activity);
    }


    @Override
    public void createAdapter() {
        // dataList is the same list that parseItems fills with Comment objects.
        adapter = new CommentRateAdapter(activity, (List) dataList);
    }

    @Override
    public void setupViews() {
        // Query parameters are added only when present. For example, userId 42, a logged-out
        // viewer and nickname "a b" give "...getinfo&uid=42&nickname=a%20b".
        url2 = "http://api.appserver.example/app/member.php?action=getinfo";
        if (userId != 0) {
            url2 += "&uid=" + String.valueOf(userId);
        }
        if (accountManager.isLogin()) {
            url2 += "&token=" + accountManager.getAccessTokenManager().getAccessToken();
        }
        if (!TextUtils.isEmpty(nickname)) {
            // Uri.encode keeps spaces and reserved characters in the nickname from breaking the
            // query string.
            url2 += "&nickname=" + Uri.encode(nickname);
        }
    }

    @Override
    public void initHeaderLayout() {
        if (type.equals(TYPE_POST)) {
            url = "http://api.appserver.example/app/conlist.php?action=conlist&contype=1&uid=" + String.valueOf(((User) testData).getId())
                    + "&token=%s&page=%s";
        } else if (type.equals(TYPE_CIGAR)) {
            url = "http://api.appserver.example/app/conlist.php?action=conlist&contype=3&uid=" + String.valueOf(((User) testData).getId())
                    + "&token=%s&page=%s";
        } else if (type.equals(TYPE_CIGAR_RATE)) {
            url = "http://api.appserver.example/app/content.php?action=criticsList&uid=" + String.valueOf(((User) testData).getId()) + "&token=%s&page=%s";
        }
    }



    @Override
    public void createHeaderView() {
        // Without a user nothing is built, so the header, empty view and error view stay unset
        // until a user arrives.
        if (user == null) {
            return;
        }

        ViewGroup headerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_member_home_header_new, null);
        // The header's own empty and error views are handed to the list machinery through these
        // inherited fields.
        contentView = headerView;
        emptyView = (ViewGroup) headerView.findViewById(R.id.listemptyview);
        errorView = (ViewGroup) headerView.findViewById(R.id.listerrorview);
        CircleImageView avatar = (CircleImageView) headerView.findViewById(R.id.user_avatar);
        TextView tvName = (TextView) headerView.findViewById(R.id.name);
        TextView tvDesc = (TextView) headerView.findViewById(R.id.desc_ex);
        View addFocus = headerView.findViewById(R.id.add_focus);
        TextView addFocusTxt = (TextView) headerView.findViewById(R.id.add_focus_txt);
        View addFocusGap = headerView.findViewById(R.id.add_focus_gap);
        View chat = headerView.findViewById(R.id.chat);
        View chatBar = headerView.findViewById(R.id.chat_bar);
        View editCover = headerView.findViewById(R.id.edit_cover);
        View mineQr = headerView.findViewById(R.id.member_mine_2vm);
        View mineSetting = headerView.findViewById(R.id.member_mine_setting);
        TextView fans = (TextView) headerView.findViewById(R.id.fans);
        TextView focus = (TextView) headerView.findViewById(R.id.focus);
        ViewGroup vFlagWrap = (ViewGroup) headerView.findViewById(R.id.v_flag_wrap);
        ViewGroup tabWrap = (ViewGroup) headerView.findViewById(R.id.tab_wrap);
        ViewGroup tabPost = (ViewGroup) headerView.findViewById(R.id.tab_post);
        ViewGroup tabCigar = (ViewGroup) headerView.findViewById(R.id.tab_cigar);
        ViewGroup tabCigarRate = (ViewGroup) headerView.findViewById(R.id.tab_cigar_rate);
        ImageView cover = (ImageView) headerView.findViewById(R.id.cover);
        final ViewGroup headerGroup = headerView;
        if (user != null) {
            // Three cases. The viewer is the owner: edit cover, QR and settings are shown and chat
            // is hidden. Another logged-in viewer: chat is shown and cover editing and settings
            // are hidden. Logged out: chat, cover editing and settings are all hidden. The QR
            // button is only touched in the owner case.
            if (accountManager.isLogin() && accountManager.getCurrentUser() != null) {
                if (accountManager.getCurrentUser().getId() == user.getId()) {
                    chatBar.setVisibility(View.GONE);
                    editCover.setVisibility(View.VISIBLE);
                    mineQr.setVisibility(View.VISIBLE);
                    mineSetting.setVisibility(View.VISIBLE);
                } else {
                    editCover.setVisibility(View.GONE);
                    chatBar.setVisibility(View.VISIBLE);
                    mineSetting.setVisibility(View.GONE);
                }
            } else {
                chatBar.setVisibility(View.GONE);
                editCover.setVisibility(View.GONE);
                mineSetting.setVisibility(View.GONE);
            }
            editCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                    intent.putExtra("select_count_mode", 0);
                    // Request code 9 is the one onActivityResult answers by uploading the picked
                    // cover.
                    startActivityForResult(intent, 9);
                }
            });
            mineSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked again at click time because the session can change after
                    // the header was built. The extras come from the logged-in account, not from
                    // the shown member.
                    if (accountManager.isLogin()) {
                        Intent intent = new Intent(activity, MineEditInfoActivity.class);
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
                        LoginHelper.showLoginConfirmDialog(activity);
                    }
                }
            });
            mineQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        ActivityNavigator.openQrCode(activity, user.getShareQrcode());
                    }
                }
            });
            chat.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When this page was opened from a chat, finishing
                                            // returns to that chat instead of stacking a second
                                            // one.
                                            if (from != null && from.equals(FROM_MESSAGE)) {
                                                activity.finish();
                                            } else {
                                                ActivityNavigator.openChatWithUser(activity, user.getId(), user.getNickname(), user.getAvatar());
                                            }
                                        }
                                    }
            );
            Glide.with(activity).load(user.getAvatar()).error(R.drawable.ic_user_avatar).crossFade().into(avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserAvatarActivity.class);
                    intent.putExtra(KEY_USER, user);
                    activity.startActivity(intent);
                }
            });
            // 关注
            if (user.getIsFocus() > 0) {
                addFocus.setBackgroundResource(R.drawable.ic_home_focus_ed);
                addFocusGap.setVisibility(View.GONE);
                addFocusTxt.setText(R.string.focus_added);
                addFocusTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                addFocusGap.setVisibility(View.VISIBLE);
                addFocus.setBackgroundResource(R.drawable.ic_home_focus);
                addFocusTxt.setText(R.string.add_follow);
                addFocusTxt.setTextColor(getResources().getColor(R.color.white));
            }
            addFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountManager.isLogin()) {
                        // Following is only sent over Wi-Fi; on any other connection a tip dialog
                        // is shown and nothing changes.
                        if (!NetworkUtils.isWifiConnected(activity)) {
                            new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        } else {
                            // The current isFocus value is passed before it is flipped. For
                            // example, 1 is sent and the flag becomes 0; any other value becomes 0
                            // only if it was non-zero, else 1. The header is then rebuilt from the
                            // changed user.
                            CigarApi3.UserRelationApi.followUser(activity, user.getId(), user.getIsFocus());
                            user.setIsFocus(user.getIsFocus() == 0 ? 1 : 0);
                            refreshHeader();
                        }
                    } else {
                        LoginHelper.showLoginConfirmDialog(activity);
                    }
                }

            });
            tvName.setText(user.getUsername());
            fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openFans(activity, user.getId(), user.getNickname());
                }
            });
            focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openFollowing(activity, user.getId(), user.getNickname());
                }
            });
            // Counts go above their labels on two lines inside the same text view.
            focus.setText(String.valueOf(user.getStatusFocus()) + "\n" + "关注");
            fans.setText(String.valueOf(user.getStatusFans()) + "\n" + "粉丝");
            if (user != null) {
                VipHelper.showUserLevel(activity, Relation.valueOf(user), vFlagWrap);
            }
            tvDesc.setVisibility(View.VISIBLE);
            // An empty or null signature hides the description line entirely instead of showing a
            // blank row.
            if (user.getSignature() != null && !TextUtils.isEmpty(user.getSignature())) {
                tvDesc.setText(user.getSignature());
            } else {
                tvDesc.setVisibility(View.GONE);
            }
            // Without a cover URL the cover view keeps its layout default image.
            if (user.getLitpic() != null && !TextUtils.isEmpty(user.getLitpic())) {
                Glide.with(activity).load(user.getLitpic()).centerCrop()
                        .error(R.drawable.ic_home_bg_new).centerCrop()
                        .crossFade().into(cover);
            }
            // Tab indices are post 0, cigar 1 and rate 2. Any other type selects no tab.
            if (type != null && type.equals(TYPE_CIGAR)) {
                DisplayUtils.selectTab(activity, tabWrap, 1, 0);
            } else if (type != null && type.equals(TYPE_POST)) {
                DisplayUtils.selectTab(activity, tabWrap, 0, 0);
            } else if (type != null && type.equals(TYPE_CIGAR_RATE)) {
                DisplayUtils.selectTab(activity, tabWrap, 2, 0);
            }
            tabPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabChangeListener != null) {
                        // A tab only fires when it differs from the current type. The listener
                        // gets the current scroll offset so the new list can start at the same
                        // position.
                        if (type != null && !type.equals(TYPE_POST)) {
                            tabChangeListener.onTabChange(TYPE_POST, getListScrollOffset());
                        }
                    }
                }
            });
            tabCigar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabChangeListener != null) {
                        if (type != null && !type.equals(TYPE_CIGAR)) {
                            tabChangeListener.onTabChange(TYPE_CIGAR, getListScrollOffset());
                        }
                    }
                }
            });
            tabCigarRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabChangeListener != null) {
                        if (type != null && !type.equals(TYPE_CIGAR_RATE)) {
                            tabChangeListener.onTabChange(TYPE_CIGAR_RATE, getListScrollOffset());
                        }
                    }
                }
            });
            // The shop lookup runs asynchronously by userId. The callback finds its views through
            // headerGroup, because the local headerView is not final. The shop zone stays hidden
            // if no profile comes back, and errors are ignored.
            CigarApi.MiscApi.loadUserShop(activity, userId, new CigarApi.SellerCallback() {
                @Override
                public void onSellerProfile(SellerProfile profile) {
                    if (profile != null) {
                        ViewGroup profileZone = (ViewGroup) headerGroup.findViewById(R.id.profile);
                        ImageView profilePic = (ImageView) headerGroup.findViewById(R.id.profile_pic);
                        TextView profileTitle = (TextView) headerGroup.findViewById(R.id.profile_title);
                        TextView profileDesc = (TextView) headerGroup.findViewById(R.id.profile_desc);
                        profileZone.setVisibility(View.VISIBLE);
                        profileTitle.setText(profile.getShop_name());
                        profileDesc.setText(profile.getShop_about());
                        Glide.with(activity).load(profile.getShop_litpic()).placeholder(R.drawable.ic_loading_default).centerCrop()
                                .crossFade().into(profilePic);
                        profileZone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.openSellerProfile(activity, userId);
                            }
                        });
                    }
                }

                @Override
                public void error(String error) {

                }
            });
        }
    }

    /**
     * Estimates how far the list has scrolled. It takes how far the first visible row is pushed
     * above the top and adds the cached heights of every row above it. For example, at first
     * position 2 with top -30 and cached heights 100 and 120, the result is 30+100+120=250. Rows
     * never cached add nothing, so the estimate can come out low. It relies on at least one row
     * being laid out.
     */
    protected int getListScrollOffset() {
        View c = listView.getChildAt(0); //this is the first visible row
        final int firstPos = -c.getTop();
        listItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        int listHeight = firstPos;
        for (int i = 0; i < listView.getFirstVisiblePosition(); i++) {
            if (listItemHeights.get(i) != null) {
                listHeight += listItemHeights.get(i);
            }
        }
        return listHeight;
    }

    @Override
    public void addItem(Object obj) {
    }

    @Override
    public void configList() {
        // The more button opens the share dialog; an int result finishes the page.
        View btnMore = rootView.findViewById(R.id.btn_more);
        View titlebarMemberHome = rootView.findViewById(R.id.title_left_ex);
        titlebarMemberHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    ShareDialog.showUserDialog(activity, user, new CigarApi3.IntOrObjectCallback() {
                        @Override
                        public void onResult(int id) {
                            activity.finish();
                        }

                        @Override
                        public void onResult(BaseObject obj) {

                        }
                    });
                }
            }
        });
        // The more button is shown only to a logged-in viewer looking at someone else's page.
        if (user == null || !accountManager.isLogin() || accountManager.getCurrentUser() == null || accountManager.getCurrentUser().getId() == user.getId()) {
            btnMore.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.VISIBLE);
        }


        listView.setXScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The title bar stays transparent while row 0, the header, is the first visible
                // row and turns solid once it scrolls away.
                if (firstVisibleItem == 0) {
                    updateTitleBar(false);
                } else {
                    updateTitleBar(true);
                }
            }
        });

    }

    public static BaseListFragment newInstance(User user, String from, String type, int userId, String nickname) {
        // Creates the fragment with the default empty-state icon, text and layout, then adds this
        // page's arguments to its bundle.
        BaseListFragment fragment = BaseListFragment.createFragment("", R.drawable.ic_none_default,
                R.string.empty_default, false, R.layout.view_empty, false, MemberHomeCigarRateFrgment.class);
        fragment.getArguments().putString("from", from);
        fragment.getArguments().putString(TYPE, type);
        fragment.getArguments().putString("nickname", nickname);
        fragment.getArguments().putInt("id", userId);
        fragment.getArguments().putSerializable(KEY_USER, user);
        return fragment;
    }

    @Override
    public void parseItems(JSONArray array) {
        try {
            // Each page's comments are appended, and then duplicates across pages are removed. A
            // parse exception is swallowed, so a bad page simply adds nothing.
            dataList.addAll(Comment.getCommentListFromJSONObject(context, array));
            SpanUtils.removeDuplicateComments((ArrayList) dataList);
        } catch (Exception e) {
        }
    }

    public void scrollToSection(int y) {
        try {
            if (headerView != null) {
                // Both branches jump to the top of the list. Only when y reaches the measured
                // header height is the title bar also reset to its transparent look. Exceptions
                // are swallowed.
                int measuredHeadHeight = DisplayUtils.measureHeight(activity, headerView);
                if (y < measuredHeadHeight) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    listView.setSelectionFromTop(0, 0);
                    updateTitleBar(false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                if (data != null) {
                    ArrayList<TagPic> pics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
                    // Only the first picked image is uploaded as the cover.
                    if (pics != null && pics.size() > 0) {
                        uploadLitpic(pics.get(0));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the exception is
        // swallowed here.
        try {
            if (userReceiver != null) {
                activity.unregisterReceiver(userReceiver);
            }
        } catch (Exception e) {
        }

    }

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public interface TabChangeListener {
        void onTabChange(String type, int scrollOffset);
    }

    protected void registerUserReceiver(Activity activity) {
        // The filter's action is the only one this receiver handles.
        userReceiver = new UserReceiver();
        IntentFilter intentfilter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        // From Android 13 a flag must be given for runtime receivers; RECEIVER_NOT_EXPORTED lets
        // only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(userReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(userReceiver, intentfilter);
        }
    }


    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getExtras();
            User userExtra = (User) bd.getSerializable("userExtra");
            int userIdExtra = bd.getInt("userIdExtra");
            int userFlagExtra = bd.getInt("userFlagExtra");
            int userTypeExtra = bd.getInt("userTypeExtra");
            // Broadcasts are ignored unless they carry a non-zero user id and kind, and the id
            // matches the member shown on this page.
            if (userIdExtra == 0 || userTypeExtra == 0 || user == null || user.getId() != userIdExtra) {
                return;
            }
            // Kind 1 closes the page, kind 2 sets the follow flag from the broadcast, and kind 3
            // copies a new cover URL. Kinds 2 and 3 rebuild the header from the updated user.
            switch (userTypeExtra) {
                case 1:
                {
                    activity.finish();
                }
                break;
                case 2:// 关注
                {
                    user.setIsFocus(userFlagExtra);
                    refreshHeader();
                }
                break;
                case 3:// 更改图片
                {
                    // Kind 3 needs the "userExtra" user; its cover is only copied when it is
                    // non-null.
                    if (userExtra.getLitpic() != null) {
                        user.setLitpic(userExtra.getLitpic());
                        refreshHeader();
                    }
                }
                default:
                    break;
            }
        }
    }

    public void uploadLitpic(TagPic tagPic) {
        // The loading dialog cannot be dismissed by the user; it is closed or replaced only by the
        // upload callback.
        final TipDialog tipdialog = new TipDialog(activity).showMessage(R.drawable.rotate_loading_white,
                "正在上传图片",
                false);
        CigarApi3.TypedUploadApi.uploadTypedImage(activity, tagPic, "userlitpic",
                new CigarApi3.TagPicCallback() {
                    @Override
                    public void onResult(TagPic tag) {
                        // On success the cover URL is stored on the user and the updated user is
                        // broadcast. The header is not redrawn here directly. Without a URL the
                        // same dialog changes to a failure message that can be dismissed.
                        if (tag.getUrl() != null) {
                            tipdialog.dismiss();
                            user.setLitpic(tag.getUrl());
                            BroadcastSender.sendFollowUserState(activity, user);
                        } else {
                            tipdialog.showMessage(R.drawable.ic_alert_white, "上传失败", true);
                        }
                    }
                });
    }


}
