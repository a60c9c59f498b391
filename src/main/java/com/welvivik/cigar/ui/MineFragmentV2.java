/*
 * Renders the account tab from the stored user and routes its many entries. On each resume,
 * showUser draws the cached user, or the signed-out state, right away. When logged in, loadUser
 * then starts three independent requests: profile refresh, message badges and order counts. Each
 * callback redraws only its own part, and only while the fragment is still added. onEntryClick
 * first handles the entries open to guests, then requires a logged-in user and passes that user's
 * id and nickname to the navigator.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.model.KV;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.AccountApi;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.MessageApi;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 我的: the Mine tab of MainActivity. Shows the signed-in user (avatar, nickname, level, counts,
 * wallet balance) with the unread message badge and the buyer's order badges, and opens the
 * user's own screens. Each resume shows the stored user at once and then refreshes it from
 * member.php?action=getinfo. Signed out, a login entry replaces the user card and the entries
 * ask to log in first.
 */
public class MineFragmentV2 extends BaseFragment {

    private View rootView;
    /**
     * The host activity, captured in onCreateView and used for image loading, the API calls and
     * navigation.
     */
    private Context context;

    @ViewInject(R.id.mine_user_wrap)
    private View userWrap;
    @ViewInject(R.id.mine_login_wrap)
    private View loginWrap;
    @ViewInject(R.id.mine_avatar)
    private ImageView avatarView;
    @ViewInject(R.id.mine_nickname)
    private TextView nicknameView;
    @ViewInject(R.id.mine_level_wrap)
    private ViewGroup levelWrap;
    @ViewInject(R.id.mine_v_title)
    private TextView vTitleView;
    @ViewInject(R.id.mine_signature)
    private TextView signatureView;
    @ViewInject(R.id.mine_posts_num)
    private TextView postsNum;
    @ViewInject(R.id.mine_focus_num)
    private TextView focusNum;
    @ViewInject(R.id.mine_fans_num)
    private TextView fansNum;
    @ViewInject(R.id.mine_points_num)
    private TextView pointsNum;
    @ViewInject(R.id.mine_money)
    private TextView moneyView;
    @ViewInject(R.id.mine_msg_badge)
    private TextView msgBadge;
    /**
     * The five order badges are filled from fetchOrderCount's callback; the refund badge combines
     * two of the status counts.
     */
    @ViewInject(R.id.mine_order_unpaid_badge)
    private TextView unpaidBadge;
    @ViewInject(R.id.mine_order_unsent_badge)
    private TextView unsentBadge;
    @ViewInject(R.id.mine_order_unreceived_badge)
    private TextView unreceivedBadge;
    @ViewInject(R.id.mine_order_unrated_badge)
    private TextView unratedBadge;
    @ViewInject(R.id.mine_order_refund_badge)
    private TextView refundBadge;

    public static MineFragmentV2 newInstance() {
        return new MineFragmentV2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_v2, container, false);
        // Injection runs against rootView because a fragment has no content view of its own for
        // the annotations to search.
        ViewUtils.inject(this, rootView);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored copy is drawn first, so the card fills at once; a signed-out user gets the
        // login card and no requests are made.
        showUser();
        if (app.isLogin()) {
            loadUser();
        }
    }

    /**
     * The stored user is replaced by the server's copy (AccountApi saves it), then shown again.
     */
    private void loadUser() {
        // The success callback carries no user, so showUser re-reads the current user from the
        // app; the error path leaves the cached card as it is.
        AccountApi.refreshUserInfo(gson, getActivity(), new AccountApi.ResultCallback() {
            @Override
            public void success(String msg) {
                // isAdded guards against a reply that arrives after the fragment has left its
                // activity, where getString would throw IllegalStateException.
                if (isAdded()) showUser();
            }

            @Override
            public void error(String msg) {
            }
        });
        // The three requests finish in any order; each callback touches only its own views.
        MessageApi.getMessageBadges(context, new MessageApi.BadgeCallback() {
            @Override
            public void onBadges(KV notice, KV msg, KV chat) {
                // The message badge is the sum of the notice, message and chat counts, each parsed
                // from the text in KV.getK(). For example, 3 + 0 + 120 = 123 shows as "99+".
                if (isAdded()) showBadge(msgBadge, Integer.parseInt(notice.getK()) + Integer.parseInt(msg.getK()) + Integer.parseInt(chat.getK()));
            }

            @Override
            public void error(String msg) {
            }
        });
        // The values come in the order of countOrder's fields: status0, 3, 4, 5, 6 and appraise.
        CigarApi3.OrderApi.fetchOrderCount(getActivity(), new CigarApi3.OrderCountCallback() {
            @Override
            public void onResult(int status0, int status3, int status4, int status5, int status6, int appraise) {
                if (!isAdded()) return;
                // Unpaid uses status0, unsent uses status5, unreceived uses status6 and unrated
                // uses appraise. Refund sums status3 and status4, so values of 1 and 2 give a
                // badge of 3.
                showBadge(unpaidBadge, status0);
                showBadge(unsentBadge, status5);
                showBadge(unreceivedBadge, status6);
                showBadge(unratedBadge, appraise);
                showBadge(refundBadge, status3 + status4);
            }

            @Override
            public void error(String msg) {
            }
        });
    }

    private void showUser() {
        // Both the login flag and a stored user are required; a logged-in flag with no stored user
        // is drawn as signed out.
        User user = app.isLogin() ? app.getCurrentUser() : null;
        userWrap.setVisibility(user != null ? View.VISIBLE : View.GONE);
        loginWrap.setVisibility(user != null ? View.GONE : View.VISIBLE);
        if (user == null) {
            // Signed out, every counter and badge is reset; the views are reused across resumes,
            // so otherwise the previous account's numbers would remain after logout.
            postsNum.setText("0");
            focusNum.setText("0");
            fansNum.setText("0");
            pointsNum.setText("0");
            moneyView.setText("");
            for (TextView badge : new TextView[]{msgBadge, unpaidBadge, unsentBadge, unreceivedBadge, unratedBadge, refundBadge}) {
                badge.setVisibility(View.GONE);
            }
            return;
        }
        // If the avatar fails to load, the default avatar drawable is shown instead.
        Glide.with(context).load(user.getAvatar()).error(R.drawable.ic_user_avatar).into(avatarView);
        nicknameView.setText(user.getNickname());
        // The level badges are drawn into levelWrap from a Relation built out of the user.
        VipHelper.showUserLevel(context, Relation.valueOf(user), levelWrap);
        // The V title is visible only when auth_expert is above 0. Its text is set in every case,
        // so a hidden view still holds the title.
        vTitleView.setVisibility(user.getAuth_expert() > 0 ? View.VISIBLE : View.GONE);
        vTitleView.setText("V " + user.getAuth_title());
        // A null or empty signature shows the placeholder text.
        if (TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(R.string.minetab_signature_empty);
        } else {
            signatureView.setText(user.getSignature());
        }
        postsNum.setText(String.valueOf(user.getStatusSend()));
        focusNum.setText(String.valueOf(user.getStatusFocus()));
        fansNum.setText(String.valueOf(user.getStatusFans()));
        pointsNum.setText(String.valueOf(user.getIntegral()));
        // A missing money field parses as NaN.
        moneyView.setText(getString(R.string.minetab_money, Float.isNaN(user.getMoney()) ? 0f : user.getMoney()));
    }

    private void showBadge(TextView badge, int count) {
        // Counts above 99 collapse to "99+" (150 shows "99+"). A count of 0 or less hides the
        // badge, though its text is still set.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each bound id is handled in one of the two switches below. The first needs no login and
     * returns; the second runs only for a logged-in user with a stored profile.
     */
    @OnClick({R.id.mine_login_wrap, R.id.mine_scan, R.id.mine_famous, R.id.mine_recommend, R.id.mine_help,
            R.id.mine_setting, R.id.mine_message, R.id.mine_user_wrap, R.id.mine_edit_info, R.id.mine_posts,
            R.id.mine_focus, R.id.mine_fans, R.id.mine_points, R.id.mine_orders_buy, R.id.mine_order_unpaid,
            R.id.mine_order_unsent, R.id.mine_order_unreceived, R.id.mine_order_unrated, R.id.mine_order_refund,
            R.id.mine_orders_sell, R.id.mine_rates, R.id.mine_auction_published, R.id.mine_auction_joined,
            R.id.mine_wallet, R.id.mine_withdraw, R.id.mine_credit_card, R.id.mine_pay_password, R.id.mine_sign,
            R.id.mine_coupons, R.id.mine_invite, R.id.mine_my_posts, R.id.mine_comments, R.id.mine_album,
            R.id.mine_onlyme, R.id.mine_history, R.id.mine_collect, R.id.mine_likes, R.id.mine_topics,
            R.id.mine_blacklist, R.id.mine_neglect, R.id.mine_qrcode, R.id.mine_address, R.id.mine_addv,
            R.id.mine_feedback, R.id.mine_member_only, R.id.mine_solds, R.id.mine_wants, R.id.mine_hot_users,
            R.id.mine_hot_articles, R.id.mine_app_recommend})
    public void onEntryClick(View view) {
        // Entries open to everyone
        switch (view.getId()) {
            case R.id.mine_login_wrap:
                // The login card is visible only when signed out, so it opens the login screen
                // directly instead of the confirm dialog that gated entries use.
                LoginHelper.openLogin(context);
                return;
            case R.id.mine_scan:
                ActivityNavigator.openQrScanner(context);
                return;
            case R.id.mine_famous:
                ActivityNavigator.openFamousUsers(context);
                return;
            case R.id.mine_member_only:
                ActivityNavigator.openMemberOnly(context);
                return;
            case R.id.mine_hot_users:
                ActivityNavigator.openHotUsers(context);
                return;
            case R.id.mine_hot_articles:
                ActivityNavigator.openHotArticles(context);
                return;
            case R.id.mine_app_recommend:
                startActivity(new Intent(context, SettingRecommendActivity.class));
                return;
            case R.id.mine_recommend:
                ActivityNavigator.openRecommendedFollows(context);
                return;
            case R.id.mine_help:
                ActivityNavigator.openHelp(context);
                return;
            case R.id.mine_setting:
                ActivityNavigator.openAbout(context);
                return;
        }
        // Any entry not handled above reaches this point and needs a login flag and a stored user.
        // Without both, the login prompt appears and nothing opens.
        User user = app.getCurrentUser();
        if (!app.isLogin() || user == null) {
            LoginHelper.showLoginConfirmDialog(context);
            return;
        }
        // Id and nickname are read once and passed to the entries that open user-scoped lists.
        int uid = user.getId();
        String nickname = user.getNickname();
        switch (view.getId()) {
            case R.id.mine_message:
                ActivityNavigator.openMessageTop(context);
                break;
            case R.id.mine_user_wrap:
                ActivityNavigator.openMemberPosts(context, uid, nickname);
                break;
            case R.id.mine_edit_info:
                startActivity(new Intent(context, MineEditInfoActivity.class));
                break;
            case R.id.mine_posts:
            // The posts counter and the my-posts entry open the same list.
            case R.id.mine_my_posts:
                ActivityNavigator.openMyPosts(context);
                break;
            case R.id.mine_focus:
                ActivityNavigator.openFollowing(context, uid, nickname);
                break;
            case R.id.mine_fans:
                ActivityNavigator.openMyFans(context);
                break;
            case R.id.mine_points:
                ActivityNavigator.openPoints(context);
                break;
            case R.id.mine_orders_buy:
                ActivityNavigator.openBuyerOrders(context, uid, nickname);
                break;
            case R.id.mine_order_unpaid:
                ActivityNavigator.openNewBuyerOrders(context, uid, nickname);
                break;
            case R.id.mine_order_unsent:
                ActivityNavigator.openBuyerOrdersStatus5Placeholder(context, uid, nickname);
                break;
            case R.id.mine_order_unreceived:
                ActivityNavigator.openBuyerOrdersStatus5(context, uid, nickname);
                break;
            case R.id.mine_order_unrated:
                ActivityNavigator.openBuyerOrdersStatus7(context, uid, nickname);
                break;
            case R.id.mine_order_refund:
                ActivityNavigator.openRefundOrders(context, uid, nickname);
                break;
            case R.id.mine_orders_sell:
                ActivityNavigator.openSellerOrders(context, uid, nickname);
                break;
            case R.id.mine_solds:
                ActivityNavigator.openSoldItems(context, uid, nickname);
                break;
            case R.id.mine_rates:
                ActivityNavigator.openRates(context, uid, nickname);
                break;
            case R.id.mine_auction_published:
                ActivityNavigator.openPublishedAuctions(context);
                break;
            case R.id.mine_auction_joined:
                ActivityNavigator.openJoinedAuctions(context);
                break;
            case R.id.mine_wallet:
                ActivityNavigator.openMoneyDetails(context);
                break;
            case R.id.mine_withdraw:
                ActivityNavigator.openWithdraw(context);
                break;
            case R.id.mine_credit_card:
                ActivityNavigator.openCreditCards(context);
                break;
            case R.id.mine_pay_password:
                // A positive pay_pwd opens the edit page; 0 or less opens the page that sets a
                // first payment password.
                if (user.getPay_pwd() > 0) {
                    ActivityNavigator.openEditPayPassword(context);
                } else {
                    ActivityNavigator.openSetPayPasswordPage(context);
                }
                break;
            case R.id.mine_sign:
                ActivityNavigator.openSign(context);
                break;
            case R.id.mine_coupons:
                startActivity(new Intent(context, CardStatusListActivity.class));
                break;
            case R.id.mine_invite:
                ActivityNavigator.openInviteCode(context);
                break;
            case R.id.mine_comments:
                ActivityNavigator.openComments(context, uid, nickname);
                break;
            case R.id.mine_album:
                ActivityNavigator.openAlbum(context, uid);
                break;
            case R.id.mine_onlyme:
                ActivityNavigator.openOnlyMeArticles(context);
                break;
            case R.id.mine_history:
                ActivityNavigator.openHistory(context);
                break;
            case R.id.mine_collect:
                ActivityNavigator.openMyCollections(context);
                break;
            case R.id.mine_wants:
                ActivityNavigator.openWantsList(context, uid, nickname);
                break;
            case R.id.mine_likes:
                ActivityNavigator.openMyLikes(context);
                break;
            case R.id.mine_topics:
                ActivityNavigator.openFollowedTopics(context);
                break;
            case R.id.mine_blacklist:
                ActivityNavigator.openBlacklist(context);
                break;
            case R.id.mine_neglect:
                ActivityNavigator.openNeglectList(context);
                break;
            case R.id.mine_qrcode:
                // The QR entry passes the share QR value taken from the stored profile, not one
                // freshly loaded.
                ActivityNavigator.openQrCode(context, user.getShareQrcode());
                break;
            case R.id.mine_address:
                ActivityNavigator.openAddressList(context);
                break;
            case R.id.mine_addv:
                ActivityNavigator.openVRules(context);
                break;
            case R.id.mine_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
        }
    }
}
