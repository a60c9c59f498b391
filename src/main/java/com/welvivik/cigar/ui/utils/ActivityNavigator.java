/*
 * Static helpers that turn a target (a screen, an id, a list endpoint or a server command) into an
 * Intent and start it. Most list screens get a query URL in extraUrl whose token and page
 * placeholders stay literal %s for the list to fill, plus a title and empty-state text and
 * picture. Pickers start for a result with a fixed request code, then set an
 * OnActivityResultListener on the calling BaseActivity that checks that code before calling the
 * caller's listener. routeShareAction reads an exectype/execcmd command and dispatches to the
 * other openers, using routeByCode for content types. The static photoBuffer is the only shared
 * state.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.qr_readerexample.DecoderActivity;
import com.google.gson.Gson;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.CartItem;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.model.Gift;
import com.welvivik.cigar.model.Goods;
import com.welvivik.cigar.model.MoneyAccount;
import com.welvivik.cigar.model.MyRate;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.Order;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Refund;
import com.welvivik.cigar.model.ShareData;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.AddCreditCardActivity;
import com.welvivik.cigar.ui.AddRateActivity;
import com.welvivik.cigar.ui.AddRefundBuyerActivity;
import com.welvivik.cigar.ui.AddRefundSellerActivity;
import com.welvivik.cigar.ui.AddVActivity;
import com.welvivik.cigar.ui.AddVRulesActivity;
import com.welvivik.cigar.ui.AlbumListActivity;
import com.welvivik.cigar.ui.ArticleListActivity;
import com.welvivik.cigar.ui.AuctionAutoAddPriceActivity;
import com.welvivik.cigar.ui.AuctionCateListActivity;
import com.welvivik.cigar.ui.AuctionDetailActivity;
import com.welvivik.cigar.ui.AuctionListActivity;
import com.welvivik.cigar.ui.AuctionPriceListActivity;
import com.welvivik.cigar.ui.AuctionSimpleListActivity;
import com.welvivik.cigar.ui.BarDetailNewActivity;
import com.welvivik.cigar.ui.BarTopActivity;
import com.welvivik.cigar.ui.CartActivity;
import com.welvivik.cigar.ui.CigarAreaSelectActivity;
import com.welvivik.cigar.ui.CigarBrandDetailActivity;
import com.welvivik.cigar.ui.CigarBrandSelectActivity;
import com.welvivik.cigar.ui.CigarDetailActivity;
import com.welvivik.cigar.ui.CommentDetailListActivity;
import com.welvivik.cigar.ui.CommentListActivity;
import com.welvivik.cigar.ui.CommentMoreListActivity;
import com.welvivik.cigar.ui.ExpressListActivity;
import com.welvivik.cigar.ui.ForwardActivity;
import com.welvivik.cigar.ui.GalleryActivity;
import com.welvivik.cigar.ui.GalleryLongPicActivity;
import com.welvivik.cigar.ui.GiftConfirmActivity;
import com.welvivik.cigar.ui.GiftDetailActivity;
import com.welvivik.cigar.ui.GiftListActivity;
import com.welvivik.cigar.ui.GiftOrderlListActivity;
import com.welvivik.cigar.ui.InviteCodeActivity;
import com.welvivik.cigar.ui.LocationEditActivity;
import com.welvivik.cigar.ui.MainActivity;
import com.welvivik.cigar.ui.MemberHomeNewActivity;
import com.welvivik.cigar.ui.MessageActivityNew;
import com.welvivik.cigar.ui.MessageActivityTop;
import com.welvivik.cigar.ui.MessagePageNewActivity;
import com.welvivik.cigar.ui.Mine2vmActivity;
import com.welvivik.cigar.ui.MineCollectActivityNew;
import com.welvivik.cigar.ui.MineCreditCardActivity;
import com.welvivik.cigar.ui.MineFansActivity;
import com.welvivik.cigar.ui.MineHistoryActivity;
import com.welvivik.cigar.ui.MinePostActivity;
import com.welvivik.cigar.ui.MoneyDetailListActivity;
import com.welvivik.cigar.ui.NewsDetailActivity;
import com.welvivik.cigar.ui.NewsListActivity;
import com.welvivik.cigar.ui.NotifyMsgListActivity;
import com.welvivik.cigar.ui.OrderBuyerListActivity;
import com.welvivik.cigar.ui.OrderConfirmActivity;
import com.welvivik.cigar.ui.OrderDetailActivity;
import com.welvivik.cigar.ui.OrderEditPriceActivity;
import com.welvivik.cigar.ui.OrderListActivity;
import com.welvivik.cigar.ui.OrderSellerListActivity;
import com.welvivik.cigar.ui.OrderSendActivity;
import com.welvivik.cigar.ui.PointsActivity;
import com.welvivik.cigar.ui.PostDetailActivity;
import com.welvivik.cigar.ui.PublishBarRateActivity;
import com.welvivik.cigar.ui.PublishCigarActivity;
import com.welvivik.cigar.ui.PublishCigarRateActivity;
import com.welvivik.cigar.ui.PublishPostActivity;
import com.welvivik.cigar.ui.PublishVerifyActivity;
import com.welvivik.cigar.ui.RateListActivity;
import com.welvivik.cigar.ui.RefundListActivity;
import com.welvivik.cigar.ui.SearchActivity;
import com.welvivik.cigar.ui.SearchContactActivity;
import com.welvivik.cigar.ui.SearchSelectCigarActivity;
import com.welvivik.cigar.ui.SelectPreviewActivity;
import com.welvivik.cigar.ui.SellerProfileActivity;
import com.welvivik.cigar.ui.SettingAboutActivity;
import com.welvivik.cigar.ui.SettingAddAddressActivity;
import com.welvivik.cigar.ui.SettingAddressListActivity;
import com.welvivik.cigar.ui.SettingAddressSelectActivity;
import com.welvivik.cigar.ui.SettingEditPayPasswordActivity;
import com.welvivik.cigar.ui.SettingFindPayPasswordActivity;
import com.welvivik.cigar.ui.SettingHelpActivity;
import com.welvivik.cigar.ui.SettingPayPasswordActivity;
import com.welvivik.cigar.ui.SettingSetPayPasswordActivity;
import com.welvivik.cigar.ui.SignActivity;
import com.welvivik.cigar.ui.TextViewMoreActivity;
import com.welvivik.cigar.ui.TopicCateListActivity;
import com.welvivik.cigar.ui.TopicDetailActivity;
import com.welvivik.cigar.ui.TopicListActivity;
import com.welvivik.cigar.ui.TradeCateListActivity;
import com.welvivik.cigar.ui.TradeDetailActivity;
import com.welvivik.cigar.ui.TradeListActivity;
import com.welvivik.cigar.ui.TradeListWithFilterActivity;
import com.welvivik.cigar.ui.UserFamousListActivity;
import com.welvivik.cigar.ui.UserListActivity;
import com.welvivik.cigar.ui.UserListEditActivity;
import com.welvivik.cigar.ui.VerifyMobileActivity;
import com.welvivik.cigar.ui.WebViewActivity;
import com.welvivik.cigar.ui.WithDrawActivity;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every opener starts its screen from the given Context, but the ones that call
 * startActivityForResult, finish or setOnActivityResultLitener cast it to Activity or BaseActivity
 * first, so handing them an application or service context throws ClassCastException before
 * anything opens.
 */
public class ActivityNavigator {
    public static void openMessages(Context context) {
        context.startActivity(new Intent(context, MessageActivityNew.class));
    }

    public static void openCreditCards(Context context) {
        context.startActivity(new Intent(context, MineCreditCardActivity.class));
    }

    public static void openMyFans(Context context) {
        context.startActivity(new Intent(context, MineFansActivity.class));
    }

    public static void openHistory(Context context) {
        context.startActivity(new Intent(context, MineHistoryActivity.class));
    }

    public static void openMessageTop(Context context) {
        context.startActivity(new Intent(context, MessageActivityTop.class));
    }

    /**
     * Reads the signed-in user's id directly, so getCurrentUser() must be non-null here or the
     * call throws NullPointerException; the uid is fixed into the URL when this runs, not when the
     * list loads.
     */
    public static void openMyPosts(Context context) {
        Intent intent = new Intent(context, MinePostActivity.class);
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        intent.putExtra("extraTitle", "我的发布");
        intent.putExtra("extraEmptyTxt", R.string.empty_publish);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_article);
        // Only the uid is concatenated now; the two %s stay literal for the list screen, token
        // first and page second. For user 42 the stored value ends
        // "...action=conlist&contype=1&uid=42&token=%s&page=%s".
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=1&uid=" + app.getCurrentUser().getId() + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The wallet log URL carries no uid at all; the only per-user part is the token placeholder.
     * The title is resolved from resources here, so the list receives a ready string rather than a
     * resource id, while the empty text and picture go as resource ids.
     */
    public static void openMoneyDetails(Context context) {
        Intent intent = new Intent(context, MoneyDetailListActivity.class);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/account.php?action=accountloglist&token=%s&page=%s");
        intent.putExtra("extraTitle", context.getString(R.string.money_detail_title));
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(intent);
    }

    /**
     * The gift list reuses the empty_wants text as its empty-state message; like the other list
     * openers, nothing here checks for a signed-in user before starting.
     */
    public static void openPointsGifts(Context context) {
        Intent intent = new Intent(context, GiftListActivity.class);
        intent.putExtra("extraTitle", "积分好礼");
        intent.putExtra("extraEmptyTxt", R.string.empty_wants);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/integral.php?action=giftlist&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The five notification lists (at, comment, follow, praise, notice) all use
     * NotifyMsgListActivity and the same listsendme endpoint; they differ only in msgtype, the
     * title and the empty-state text and picture, so another kind means one more copy with its own
     * msgtype.
     */
    public static void openAtMessages(Context context) {
        Intent intent = new Intent(context, NotifyMsgListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.at_me));
        intent.putExtra("extraEmptyTxt", R.string.empty_msg_atme);
        intent.putExtra("extraEmptyPic", R.drawable.ic_message_at_me_empty);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/message.php?action=listsendme&msgtype=at&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openCommentMessages(Context context) {
        Intent intent = new Intent(context, NotifyMsgListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.comment));
        intent.putExtra("extraEmptyTxt", R.string.empty_msg_comment);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_comment);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/message.php?action=listsendme&msgtype=comment&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openFollowMessages(Context context) {
        Intent intent = new Intent(context, NotifyMsgListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.message_follow));
        intent.putExtra("extraEmptyTxt", R.string.empty_msg_focus);
        intent.putExtra("extraEmptyPic", R.drawable.ic_msg_follow_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/message.php?action=listsendme&msgtype=follow&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openLikeMessages(Context context) {
        Intent intent = new Intent(context, NotifyMsgListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.zan_me));
        intent.putExtra("extraEmptyTxt", R.string.empty_msg_like);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_likes);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/message.php?action=listsendme&msgtype=praise&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openSystemNotices(Context context) {
        Intent intent = new Intent(context, NotifyMsgListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.system_notice));
        intent.putExtra("extraEmptyTxt", R.string.empty_msg_notice);
        intent.putExtra("extraEmptyPic", R.drawable.ic_system_notice_empty);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/message.php?action=listsendme&msgtype=notice&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The followed-topics URL names no user, unlike the topic opened by openTopicDetail; the token
     * placeholder is the only thing that scopes it.
     */
    public static void openFollowedTopics(Context context) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/topic.php?action=myfollowslist&token=%s&page=%s");
        intent.putExtra("extraTitle", "关注的话题");
        intent.putExtra("extraEmptyTxt", R.string.empty_topics_follow);
        intent.putExtra("extraEmptyPic", R.drawable.ic_topic_none);
        context.startActivity(intent);
    }

    public static void openNews(Context context) {
        context.startActivity(new Intent(context, NewsListActivity.class));
    }

    /**
     * Opens UserListEditActivity on the ignored-users list. Besides extraUrl it passes
     * extraProceedUrl, the action each row can run; the token inside it is read from the access
     * token manager when this method runs, not when a row acts, so it is the token of that moment.
     */
    public static void openNeglectList(Context context) {
        Intent intent = new Intent(context, UserListEditActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.mine_notseelist));
        intent.putExtra("extraEmptyTxt", R.string.empty_notseelist);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_blacklist);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=myNeglect&token=%s&page=%s");
        // The token is filled now with UrlHelper, and "&uid=%s" is appended only after
        // formatting. That way the formatter never sees the second placeholder, which the list
        // screen fills per row. The stored value looks like
        // "...setNeglect&setVal=0&token=<token>&uid=%s".
        intent.putExtra("extraProceedUrl", UrlHelper.formatString(context, "http://data.cigarapp.example/app/user_relation.php?action=setNeglect&setVal=0&token=%s", new String[]{((BaseApplication) context.getApplicationContext()).getAccessTokenManager().getToken()}) + "&uid=%s");
        context.startActivity(intent);
    }

    /**
     * Shows the posts marked visible only to the author; the list URL names no uid and relies on
     * the token placeholder.
     */
    public static void openOnlyMeArticles(Context context) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.mine_onlyme));
        intent.putExtra("extraEmptyTxt", R.string.empty_content);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_secret);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=only_me&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * VerifyMobileActivity also serves openBindBank; the extraAction value ("setpaypwd" here,
     * "bindbank" there) and the request code (10104 here, 10105 there) are what set the two flows
     * apart for that screen and for the caller's onActivityResult.
     */
    public static void openVerifyPayPassword(Context context) {
        Intent intent = new Intent(context, VerifyMobileActivity.class);
        intent.putExtra("extraAction", "setpaypwd");
        ((Activity) context).startActivityForResult(intent, 10104);
    }

    public static void openPoints(Context context) {
        context.startActivity(new Intent(context, PointsActivity.class));
    }

    /**
     * Recommended follows and hot users pass no extraEmptyPic, unlike most list openers here; only
     * the title, the empty text and the URL are set.
     */
    public static void openRecommendedFollows(Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.recommend_follows));
        intent.putExtra("extraEmptyTxt", R.string.empty_focus);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=commendfollows&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The numbered search openers only fix the type_flag for openSearch, which passes it unchanged
     * as the "type_flag" extra; what each number selects is decided by SearchActivity.
     */
    public static void openSearchType2(Context context) {
        openSearch(context, 2);
    }

    public static void openSearchType1(Context context) {
        openSearch(context, 1);
    }

    public static void openContactSearch(Context context) {
        context.startActivity(new Intent(context, SearchContactActivity.class));
    }

    public static void openSearchType4(Context context) {
        openSearch(context, 4);
    }

    public static void openSearchType0(Context context) {
        openSearch(context, 0);
    }

    /**
     * Returns the app to MainActivity: when no user is signed in, showLogin=true is added so that
     * screen can ask for a login. The relate is then stored through
     * Prefs.SettingPrefs.saveStartRelate and the calling activity is finished.
     */
    public static void openNotifyRelate(Context context, NotifyMsg.Relate relate) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();

        //恢复到主界面
        Intent intent = new Intent(context, MainActivity.class);
        // isLogin() is checked before the Intent is started; with a signed-in user the extra is
        // left out rather than set to false.
        if (!app.isLogin()) {
            intent.putExtra("showLogin", true);
        }

        // MainActivity is started before the save and the finish, so it is launched even if the
        // steps after it fail.
        context.startActivity(intent);

        // Any exception here is swallowed. If saveStartRelate throws, the finish is skipped as
        // well; with a non-Activity context the relate has already been saved when the cast to
        // Activity fails, and the caller is simply not finished.
        try {
            Prefs.SettingPrefs.saveStartRelate(context, relate);
            ((Activity) context).finish();
        } catch(Exception e) {
        }

    }

    /**
     * The address chooser returns its pick under request code 92; the caller must be an Activity
     * and handle that code. toAddressList reaches this same screen.
     */
    public static void openAddressSelect(Context context) {
        Intent intent = new Intent(context, SettingAddressSelectActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.setting_select_address_title));
        intent.putExtra("extraEmptyTxt", R.string.click_to_address);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_address);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/address.php?action=getlist&token=%s&page=%s");
        ((Activity) context).startActivityForResult(intent, 92);
    }

    /**
     * The "tag" extra is put only when cmtId is non-zero, so a receiver reading it with
     * getIntExtra gets its own default for 0. openCigarDetail(ctx, 7, 0) carries only id=7, while
     * (ctx, 7, 31) carries id=7 and tag=31. The trade, news, post and auction detail openers
     * follow the same rule.
     */
    public static void openCigarDetail(Context context, int cid, int cmtId) {
        Intent intent = new Intent(context, CigarDetailActivity.class);
        intent.putExtra("id", cid);
        if (0 != cmtId) intent.putExtra("tag", cmtId);
        context.startActivity(intent);
    }

    /**
     * Starts the express company list for a result under request code 209; the Activity cast means
     * the caller must be an Activity.
     */
    public static void openExpressList(Context context) {
        Intent intent = new Intent(context, ExpressListActivity.class);
        ((Activity) context).startActivityForResult(intent, 209);
    }

    /**
     * The image URL travels under the key EXTRA_IMG; Mine2vmActivity must read that exact key.
     */
    public static void openQrCode(Context context, String url) {
        Intent intent = new Intent(context, Mine2vmActivity.class);
        intent.putExtra("EXTRA_IMG", url);
        context.startActivity(intent);
    }

    /**
     * Used when no pay password is set (SettingAccountSecurityActivity calls it when getPay_pwd()
     * is 0); the outcome returns under request code 10103.
     */
    public static void openSetPayPasswordPage(Context context) {
        Intent intent = new Intent(context, SettingSetPayPasswordActivity.class);
        ((Activity) context).startActivityForResult(intent, 10103);
    }

    public static void openTextView(Context context, String txt) {
        Intent intent = new Intent(context, TextViewMoreActivity.class);
        intent.putExtra("txt", txt);
        context.startActivity(intent);
    }

    /**
     * SettingHelpActivity receives the same "url" and "title" keys that openWebView gives
     * WebViewActivity, with the help page address and title fixed here.
     */
    public static void openHelp(Context context) {
        Intent intent = new Intent(context, SettingHelpActivity.class);
        intent.putExtra("url", "https://www.cigarapp.example/help/");
        intent.putExtra("title", "反馈与帮助");
        context.startActivity(intent);
    }

    /**
     * Same shape as openCigarDetail: id always, tag only for a non-zero cmtId.
     */
    public static void openTradeDetail(Context context, int cid, int cmtId) {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        intent.putExtra("id", cid);
        if (0 != cmtId) intent.putExtra("tag", cmtId);
        context.startActivity(intent);
    }

    public static void openSign(Context context) {
        context.startActivity(new Intent(context, SignActivity.class));
    }

    /**
     * The auction id is concatenated into the bidding-list URL now; cid 5 gives
     * "...biddingList&cid=5&token=%s&page=%s", leaving token and page for the list screen.
     */
    public static void openAuctionPrices(Context context, int cid) {
        Intent intent = new Intent(context, AuctionPriceListActivity.class);

        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/auction.php?action=biddingList&cid=" + cid + "&token=%s&page=%s");
        intent.putExtra("extraTitle", context.getResources().getString(R.string.title_auction_price_list));
        intent.putExtra("extraEmptyTxt", R.string.empty_auction_price_list);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);

        context.startActivity(intent);
    }

    /**
     * Passes only the bar id; BarDetailNewActivity loads the rest itself from that id.
     */
    public static void openBarDetail(Context context, int id) {
        Intent intent = new Intent(context, BarDetailNewActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * The brand categories come from the flashbuy getcate endpoint and open in
     * TradeCateListActivity with default empty-state text and picture.
     */
    public static void openBrandCategories(Context context) {
        Intent intent = new Intent(context, TradeCateListActivity.class);
        intent.putExtra("extraTitle", "品牌分类");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/flashbuy.php?action=getcate&token=%s&page=%s");
        context.startActivity(intent);
    }


    /**
     * The ...ById openers all pass cmtId 0, which leaves the "tag" extra out of the Intent
     * entirely.
     */
    public static void openCigarDetailById(Context context, int cid) {
        openCigarDetail(context, cid, 0);
    }

    /**
     * Only a URL and a title are passed; no empty-state text or picture is set for this list.
     */
    public static void openFamousUsers(Context context) {
        Intent intent = new Intent(context, UserFamousListActivity.class);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/member.php?action=expertList&token=%s&page=%s");
        intent.putExtra("extraTitle", "名人堂");
        context.startActivity(intent);
    }

    /**
     * Goes through openWebPage and so openWebView with null share data, which means
     * WebViewActivity gets no "sharedata" extra.
     */
    public static void openUserAgreement(Context context) {
        openWebPage(context, "http://data.cigarapp.example//html/user_agreement.html", "用户协议");
    }

    public static void openHotUsers(Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/member.php?action=list2&token=%s&page=%s");
        intent.putExtra("extraTitle", context.getResources().getString(R.string.user_hot));
        context.startActivity(intent);
    }

    /**
     * Like openMyPosts, reads getCurrentUser().getId() directly, so a signed-in user is required;
     * the URL asks for contype 7 with audit=pass for that uid.
     */
    public static void openPublishedAuctions(Context context) {
        Intent intent = new Intent(context, AuctionSimpleListActivity.class);
        intent.putExtra("extraTitle", "发布的拍品");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=7&audit=pass&uid=" + app.getCurrentUser().getId() + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The whole query string is fixed here apart from the trailing token and page placeholders;
     * the list opens in TradeListActivity.
     */
    public static void openMemberOnly(Context context) {
        Intent i = new Intent(context, TradeListActivity.class);
        i.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=hotlist&page=1&contype=flashbuy&onlySvip=yes&token=%s&page=%s");
        i.putExtra("extraTitle", "会员专享");
        i.putExtra("extraEmptyTxt", R.string.empty_default);
        i.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(i);
    }

    public static void openNewsDetailById(Context context, int cid) {
        openNewsDetail(context, cid, 0);
    }

    /**
     * The withdraw screen returns under request code 202; the caller must be an Activity and
     * handle that code.
     */
    public static void openWithdraw(Context context) {
        Intent intent = new Intent(context, WithDrawActivity.class);
        ((Activity) context).startActivityForResult(intent, 202);
    }

    /**
     * The joined-auctions URL has no uid, unlike openPublishedAuctions, so no current user is read
     * here.
     */
    public static void openJoinedAuctions(Context context) {
        Intent intent = new Intent(context, AuctionSimpleListActivity.class);
        intent.putExtra("extraTitle", "参与的拍品");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=partakeauctionlist&contype=7&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Starts the bar ranking screen with no extras.
     */
    public static void openBarTop(Context context) {
        context.startActivity(new Intent(context, BarTopActivity.class));
    }

    /**
     * Built the same way as openNeglectList: the delblack action has its token formatted in now,
     * and the per-row placeholder appended afterwards is named deluid, giving
     * "...delblack&token=<token>&deluid=%s".
     */
    public static void openBlacklist(Context context) {
        Intent intent = new Intent(context, UserListEditActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.mine_blacklist));
        intent.putExtra("extraEmptyTxt", R.string.empty_blacklist);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_blacklist);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=myblack&token=%s&page=%s");
        intent.putExtra("extraProceedUrl", UrlHelper.formatString(context, "http://data.cigarapp.example/app/user_relation.php?action=delblack&token=%s", new String[]{((BaseApplication) context.getApplicationContext()).getAccessTokenManager().getToken()}) + "&deluid=%s");
        context.startActivity(intent);
    }

    public static void openCart(Context context) {
        context.startActivity(new Intent(context, CartActivity.class));
    }

    /**
     * Every search entry ends here; type_flag is the only extra SearchActivity receives.
     */
    public static void openSearch(Context context, int type_flag) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type_flag", type_flag);
        context.startActivity(intent);
    }

    /**
     * isSelf needs a non-zero uId equal to the signed-in user's id; a zero uId or no current user
     * always gives the other-user title, formatted with nickname (a null nickname prints as
     * "null"). With user 42 signed in, uId 42 shows mine_wants, any other uId shows user_wants
     * with the nickname.
     */
    public static void openWantsList(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_wants) : String.format(context.getString(R.string.user_wants), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_wants);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_order_buy);
        // Differs from openUserCollections only by contype=3 in the favlist URL, plus its own
        // titles and empty-state art.
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=favlist&contype=3&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openTradeDetailById(Context context, int cid) {
        openTradeDetail(context, cid, 0);
    }

    /**
     * The praisers list is keyed by content id (cid), not by user, so the same title is shown for
     * every caller.
     */
    public static void openPraisers(Context context, int cid) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.zan_title));
        intent.putExtra("extraEmptyTxt", R.string.empty_likes);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_likes);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/member.php?action=praiselist&cid=" + cid + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Gift exchange history shares integral.php with openPointsGifts but uses the giftorderlist
     * action.
     */
    public static void openExchangeDetails(Context context) {
        Intent intent = new Intent(context, GiftOrderlListActivity.class);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/integral.php?action=giftorderlist&token=%s&page=%s");
        intent.putExtra("extraTitle", "兑换明细");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(intent);
    }

    public static void emptyOpenBack(Context context) {

    }

    /**
     * Hot topics open as topic categories (cateList) rather than as a plain topic list.
     */
    public static void openHotTopics(Context context) {
        Intent intent = new Intent(context, TopicCateListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.topic_hot));
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/topic.php?action=cateList&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The weekly hot list is the plain conlist sorted by hits, with no uid and no contype.
     */
    public static void openHotArticles(Context context) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.arc_hot_week));
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&sort=hits&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openInviteCode(Context context) {
        context.startActivity(new Intent(context, InviteCodeActivity.class));
    }

    /**
     * Lists the users the signed-in user has praised; the URL names no uid and relies on the
     * token.
     */
    public static void openMyLikes(Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.mine_likes));
        intent.putExtra("extraEmptyTxt", R.string.empty_likes);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_likes);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=mypraise&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void emptyOpenFront(Context context) {

    }

    public static void emptyOpenHook(Context context) {

    }

    /**
     * Uses the same isSelf rule as openWantsList; the followme URL always carries the given uId,
     * even when the title says it is the user's own list. routeShareAction's "fans" command calls
     * this with the current user's id and nickname.
     */
    public static void openFans(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, UserListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_fans) : String.format(context.getString(R.string.user_fans), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_fans);
        intent.putExtra("extraEmptyPic", R.drawable.ic_msg_follow_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=followme&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Mirrors openFans with the myfollow action and focus titles; openFocus is an alias for it.
     */
    public static void openFollowing(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, UserListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_focus) : String.format(context.getString(R.string.user_focus), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_focus);
        intent.putExtra("extraEmptyPic", R.drawable.ic_msg_follow_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/user_relation.php?action=myfollow&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Auction categories come from auction.php getCate and open in AuctionCateListActivity;
     * picking one leads on to openAuctionCategory with that category's key.
     */
    public static void openAuctionCategories(Context context) {
        Intent intent = new Intent(context, AuctionCateListActivity.class);
        intent.putExtra("extraTitle", "拍卖分类");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/auction.php?action=getCate&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Goes through openChatWithUser with a fixed user id, so it still needs a signed-in user and
     * shows the cannot-message-yourself tip if the signed-in id equals that fixed id.
     */
    public static void openOfficialHome(Context context) {
        openChatWithUser(context, 888, "官方账号", "http://data.cigarapp.example//images/avatar.png");
    }

    /**
     * The three pay-password modes share SettingPayPasswordActivity and request code 10102 and
     * differ only by extraPayType; mode 2 sends no "money" extra while modes 1 and 3 send the
     * price. A handler keyed on 10102 cannot tell the mode from the code alone.
     */
    public static void openPayPasswordMode2(Context context, int orderId) {
        Intent intent = new Intent(context, SettingPayPasswordActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("extraPayType", 2);
        ((Activity) context).startActivityForResult(intent, 10102);
    }

    /**
     * Opens the post detail screen for id with no comment tag, exactly like openPostDetailById.
     */
    public static void openMoreComments(Context context, int id) {
        openPostDetail(context, id, 0);
    }

    /**
     * extraType is passed through unchanged; PublishVerifyActivity decides what each value means.
     */
    public static void openPublishVerify(Context context, int extraType) {
        Intent intent = new Intent(context, PublishVerifyActivity.class);
        intent.putExtra("extraType", extraType);
        context.startActivity(intent);
    }

    public static void openNewsDetail(Context context, int cid, int cmtId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", cid);
        if (0 != cmtId) intent.putExtra("tag", cmtId);
        context.startActivity(intent);
    }

    public static void openPostDetail(Context context, int cid, int cmtId) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("id", cid);
        if (0 != cmtId) intent.putExtra("tag", cmtId);
        context.startActivity(intent);
    }

    /**
     * Same isSelf rule as the other per-user lists; the mycomment URL lists the comments of the
     * given uId.
     */
    public static void openComments(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, CommentListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_comment) : String.format(context.getString(R.string.user_comment), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_comment);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_comment);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=mycomment&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Same endpoint as openMyPosts but with the given uId and a self-or-other title, so no
     * signed-in user is needed unless uId matches.
     */
    public static void openUserPosts(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_posts) : String.format(context.getString(R.string.user_posts), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_publish);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_article);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=1&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openMyCollections(Context context) {
        context.startActivity(new Intent(context, MineCollectActivityNew.class));
    }

    /**
     * The title is always the fixed "my album" text whatever uId is given, while the photoList URL
     * uses that uId.
     */
    public static void openAlbum(Context context, int uId) {
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("extraTitle", "我的相册");
        intent.putExtra("extraEmptyTxt", R.string.empty_album);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_draft);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=photoList&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openAuctionDetailById(Context context, int cid) {
        openAuctionDetail(context, cid, 0);
    }

    public static void openPublishPost(Context context) {
        context.startActivity(new Intent(context, PublishPostActivity.class));
    }

    /**
     * A non-zero id wins and is sent as a string, otherwise the name is sent: (15, "x") sends
     * "15", (0, "x") sends "x", all under the single "extraTopic" key.
     */
    public static void openTopicDetail(Context context, int topicId, String topicName) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        boolean isId = 0 != topicId;
        intent.putExtra("extraTopic", isId ? String.valueOf(topicId) : topicName);
        context.startActivity(intent);
    }

    /**
     * Ratings received by a user (appraiseme with uid); openRateList is the per-content
     * counterpart keyed by cid.
     */
    public static void openRates(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, RateListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.rate_mine_title) : String.format(context.getString(R.string.rate_user_list_title), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_rates);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/appraise.php?action=appraiseme&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The order-list openers set only a "state" extra: -1 for the seller list, and -1, 0, 5, 6 or
     * 7 for the buyer list; the receiving screen decides what each value shows.
     */
    public static void openSellerOrders(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderSellerListActivity.class);
        intent.putExtra("state", -1);
        context.startActivity(intent);
    }

    public static void openPublishCigar(Context context, Cigar cigar) {
        Intent intent = new Intent(context, PublishCigarActivity.class);
        intent.putExtra("cigar", cigar);
        ((Activity)context).startActivity(intent);
    }

    public static void openAutoAddPrice(Context context, int id) {
        Intent intent = new Intent(context, AuctionAutoAddPriceActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Auction comments load from content.php commentlist with the auction id as cid, in
     * CommentMoreListActivity.
     */
    public static void openMoreCommentsForAuction(Context context, int auction_id) {
        Intent intent = new Intent(context, CommentMoreListActivity.class);

        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/content.php?action=commentlist&cid=" + auction_id + "&token=%s&page=%s");
        intent.putExtra("extraTitle", context.getResources().getString(R.string.title_auction_comment_list));
        intent.putExtra("extraEmptyTxt", R.string.empty_auction_comment_list);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);

        context.startActivity(intent);
    }

    /**
     * The buyer-list URL has its status filter and ver parameter fixed in the template; only token
     * and page are left for OrderListActivity to fill.
     */
    public static void openRefundOrders(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_order_buy);
        intent.putExtra("extraEmptyTxt", R.string.order_empty_refund);
        intent.putExtra("extraTitle", context.getString(R.string.order_title_refund));
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/order.php?action=buylist&order_status=3,4&ver=android_2.8&token=%s&page=%s" );
        context.startActivity(intent);
    }

    public static void openBuyerOrders(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderBuyerListActivity.class);
        intent.putExtra("state", -1);
        context.startActivity(intent);
    }

    /**
     * The find-pay-password screen reports back under request code 10107.
     */
    public static void openFindPayPassword(Context context) {
        Intent intent = new Intent(context, SettingFindPayPasswordActivity.class);
        ((Activity) context).startActivityForResult(intent, 10107);
    }

    /**
     * Same isSelf rule as openWantsList; the favlist URL has no contype filter.
     */
    public static void openUserCollections(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_collect) : String.format(context.getString(R.string.user_collect), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_collect);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_article);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=favlist&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * Opens the member home on its post tab ("typePost") with no "from" tag; routeShareAction's
     * "uid" command uses it with a null nickname, so no "nickname" extra is sent then.
     */
    public static void openMemberPosts(Context context, int userId, String nickname) {
        openMemberHome(context, userId, nickname, null, "typePost");
    }

    public static void openSendOrder(Context context, int id) {
        Intent intent = new Intent(context, OrderSendActivity.class);
        intent.putExtra("id", id);
        ((Activity) context).startActivity(intent);
    }

    public static void openPublishCigarRate(Context context, Cigar cigar, MyRate myRate) {
        Intent intent = new Intent(context, PublishCigarRateActivity.class);
        intent.putExtra("myRate", myRate);
        intent.putExtra("cigar", cigar);
        ((Activity)context).startActivity(intent);
    }

    public static void openBuyerOrdersStatus5(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderBuyerListActivity.class);
        intent.putExtra("state", 6);
        context.startActivity(intent);
    }

    public static void openGiftDetail(Context context, int id) {
        Intent intent = new Intent(context, GiftDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Same isSelf rule; sold items are the user's contype=3 conlist entries.
     */
    public static void openSoldItems(Context context, int uId, String nickname) {
        Intent intent = new Intent(context, ArticleListActivity.class);
        User u = ((BaseApplication) context.getApplicationContext()).getCurrentUser();
        boolean isSelf = false;
        if (0 != uId && null != u && u.getId() == uId) {
            isSelf = true;
        }
        intent.putExtra("extraTitle", isSelf ? context.getString(R.string.mine_solds) : String.format(context.getString(R.string.user_solds), nickname));
        intent.putExtra("extraEmptyTxt", R.string.empty_solds);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_order_buy);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=3&uid=" + uId + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    public static void openAbout(Context context) {
        context.startActivity(new Intent(context, SettingAboutActivity.class));
    }

    /**
     * Changing an existing pay password reports back under request code 10101;
     * SettingAccountSecurityActivity calls this when getPay_pwd() is not 0.
     */
    public static void openEditPayPassword(Context context) {
        Intent intent = new Intent(context, SettingEditPayPasswordActivity.class);
        ((Activity) context).startActivityForResult(intent, 10101);
    }

    public static void openVRules(Context context) {
        context.startActivity(new Intent(context, AddVRulesActivity.class));
    }

    public static void openPayPasswordMode1(Context context, int orderId, float price) {
        Intent intent = new Intent(context, SettingPayPasswordActivity.class);
        intent.putExtra("id", orderId);
        // money is put as a float, so the receiver must read it with getFloatExtra to get the
        // value.
        intent.putExtra("money", price);
        intent.putExtra("extraPayType", 1);
        ((Activity) context).startActivityForResult(intent, 10102);
    }

    public static void openNewBuyerOrders(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderBuyerListActivity.class);
        intent.putExtra("state", 0);
        context.startActivity(intent);
    }

    /**
     * The caller's list is cast to Serializable, so its runtime class must implement Serializable
     * (an ArrayList does) or the cast throws ClassCastException; openGallery has the same
     * requirement.
     */
    public static void openLongPicGallery(Context context, List<Photo> photos, int position) {
        Intent intent = new Intent(context, GalleryLongPicActivity.class);
        intent.putExtra("photoList", (Serializable)photos);
        intent.putExtra("current", position);
        context.startActivity(intent);

    }

    public static void openSellerProfile(Context context, int sellerId) {
        Intent intent = new Intent(context, SellerProfileActivity.class);
        intent.putExtra("id", sellerId);
        context.startActivity(intent);
    }

    public static void openPublishBarRate(Context context, Bar bar, MyRate myRate) {
        Intent intent = new Intent(context, PublishBarRateActivity.class);
        intent.putExtra("myRate", myRate);
        // The extra key is "Bar" with a capital B, unlike "cigar" in openPublishCigarRate;
        // PublishBarRateActivity must read the same spelling.
        intent.putExtra("Bar", bar);
        ((Activity)context).startActivity(intent);
    }

    public static void openAddV(Context context) {
        context.startActivity(new Intent(context, AddVActivity.class));
    }

    public static void openBuyerOrdersStatus5Placeholder(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderBuyerListActivity.class);
        intent.putExtra("state", 5);
        context.startActivity(intent);
    }

    /**
     * The Article is sent under the key "post", not "article" as openEditPost uses.
     */
    public static void openForward(Context context, Article article) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra("post", article);
        context.startActivity(intent);
    }

    /**
     * order must be non-null: its id goes into the refund-list URL and the whole order is also
     * passed under "order".
     */
    public static void openRefundList(Context context, Order order) {
        Intent i = new Intent(context, RefundListActivity.class);
        i.putExtra("extraUrl", "http://data.cigarapp.example/app/order.php?action=getrefundlist&orderid=" + order.getId() + "&token=%s&page=%s");
        i.putExtra("order", order);
        i.putExtra("extraTitle", context.getString(R.string.refund_title));
        i.putExtra("extraEmptyTxt", R.string.empty_default);
        i.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(i);
    }

    public static void openAuctionDetail(Context context, int cid, int cmtId) {
        Intent intent = new Intent(context, AuctionDetailActivity.class);
        intent.putExtra("id", cid);
        if (0 != cmtId) intent.putExtra("tag", cmtId);
        context.startActivity(intent);
    }

    /**
     * Adding and editing an address share SettingAddAddressActivity and request code 91; the edit
     * path adds an "address" extra, so that screen can tell the two apart by its presence.
     */
    public static void openAddAddress(Context context) {
        Intent intent = new Intent(context, SettingAddAddressActivity.class);
        ((Activity) context).startActivityForResult(intent, 91);
    }

    /**
     * Plain page with no share data, so WebViewActivity gets only "url" and "title".
     */
    public static void openWebPage(Context context, String url, String title) {
        openWebView(context, url, title, null);
    }

    /**
     * openAddress opens this plain list, while toAddressList opens the selection screen that
     * returns under code 92.
     */
    public static void openAddressList(Context context) {
        context.startActivity(new Intent(context, SettingAddressListActivity.class));
    }

    public static final String urlKey = "url";
    public static final String typeKey = "type";
    public static final String topicKey = "topic";
    public static final String cateKey = "cate";
    public static final String topicIdKey = "topic_id";
    public static final String topicNameKey = "topic_name";
    /**
     * Shared by openSinglePhoto, openGalleryFromUrls and openPhotoSelector; each clears it before
     * refilling, so a later call replaces what an earlier call put there.
     */
    private static List<Photo> photoBuffer = new ArrayList<>();
    /**
     * Wraps the single URL in a Photo so GalleryActivity gets the same "photoList" and "current"
     * extras as openGallery.
     */
    public static void openSinglePhoto(Context context, String url, int position) {
        photoBuffer.clear();
        Photo p = new Photo();
        p.setUrl(url);
        photoBuffer.add(p);

        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("photoList", (Serializable)photoBuffer);
        intent.putExtra("current", position);
        context.startActivity(intent);
    }

    /**
     * Starts AddRefundSellerActivity with the refund, the same as openRefundSellerForm.
     */
    public static void openRefundSellerView(Context context, Refund refund) {
        Intent intent = new Intent(context, AddRefundSellerActivity.class);
        intent.putExtra("refund", refund);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Ratings for one item, keyed by cid through appraiselist; the title is the fixed
     * rate_list_title.
     */
    public static void openRateList(Context context, int cid) {
        Intent intent = new Intent(context, RateListActivity.class);
        intent.putExtra("extraTitle", context.getString(R.string.rate_list_title));
        intent.putExtra("extraEmptyTxt", R.string.empty_rates);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/appraise.php?action=appraiselist&cid=" + cid + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The phase id is concatenated into the auction conlist URL and the caller's title is used
     * unchanged.
     */
    public static void openAuctionPhase(Context context, String title, int phaseId) {
        Intent i = new Intent(context, AuctionListActivity.class);
        i.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=7&phaseId=" + phaseId + "&token=%s&page=%s");
        i.putExtra("extraTitle", title);
        i.putExtra("extraEmptyTxt", R.string.empty_default);
        i.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(i);
    }

    public static void openRefundBuyerForm(Context context, Refund refund) {
        Intent intent = new Intent(context, AddRefundBuyerActivity.class);
        intent.putExtra("refund", refund);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Uses the caller's photo list directly, unlike openSinglePhoto and openGalleryFromUrls, which
     * fill photoBuffer.
     */
    public static void openGallery(Context context, List<Photo> photos, int position) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("photoList", (Serializable)photos);
        intent.putExtra("current", position);
        context.startActivity(intent);
    }

    public static void openBindBank(Context context) {
        Intent intent = new Intent(context, VerifyMobileActivity.class);
        intent.putExtra("extraAction", "bindbank");
        ((Activity) context).startActivityForResult(intent, 10105);
    }

    /**
     * key goes into the query string as given, with no encoding, so it must already be query-safe;
     * the same key becomes the screen title.
     */
    public static void openAuctionCategory(Context context, String key) {
        Intent i = new Intent(context, AuctionListActivity.class);
        i.putExtra("extraUrl", "http://data.cigarapp.example/app/conlist.php?action=conlist&page=1&contype=7&cate=" + key + "&token=%s&page=%s");
        i.putExtra("extraTitle", key);
        i.putExtra("extraEmptyTxt", R.string.empty_default);
        i.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        context.startActivity(i);
    }

    /**
     * Same Intent as openRefundSellerView; openSellerRefundForm also lands here.
     */
    public static void openRefundSellerForm(Context context, Refund refund) {
        Intent intent = new Intent(context, AddRefundSellerActivity.class);
        intent.putExtra("refund", refund);
        ((Activity)context).startActivity(intent);
    }

    public static void openEditOrderPrice(Context context, Order order) {
        Intent intent = new Intent(context, OrderEditPriceActivity.class);
        intent.putExtra("order", order);
        ((Activity)context).startActivity(intent);
    }

    /**
     * Same screen as openPublishPost; the "article" extra is what marks this as an edit of an
     * existing post.
     */
    public static void openEditPost(Context context, Article article) {
        Intent intent = new Intent(context, PublishPostActivity.class);
        intent.putExtra("article", article);
        context.startActivity(intent);
    }

    public static void openPayPasswordMode3(Context context, int orderId, float price) {
        Intent intent = new Intent(context, SettingPayPasswordActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("money", price);
        intent.putExtra("extraPayType", 3);
        ((Activity) context).startActivityForResult(intent, 10102);
    }

    public static void openQrScanner(Context context) {
        context.startActivity(new Intent(context, DecoderActivity.class));
    }

    /**
     * b must be non-null; only its title is sent, under the key "Brand".
     */
    public static void openBrandDetail(Context context, CigarBrand b) {
        Intent intent = new Intent(context, CigarBrandDetailActivity.class);
        intent.putExtra("Brand", b.getTitle());
        context.startActivity(intent);
    }

    /**
     * id travels both as the "id" extra and, unencoded, as the commentid query parameter.
     */
    public static void openCommentDetail(Context context, String id) {
        Intent intent = new Intent(context, CommentDetailListActivity.class);
        intent.putExtra("id", id); //评论id
        intent.putExtra("extraTitle", "评论详情");
        intent.putExtra("extraEmptyTxt", R.string.empty_default);
        intent.putExtra("extraEmptyPic", R.drawable.ic_none_default);
        intent.putExtra("extraUrl", "http://data.cigarapp.example/app/content.php?action=commentView&commentid=" + id + "&token=%s&page=%s");
        context.startActivity(intent);
    }

    /**
     * The keys are spelled "EXTAR_TITLE" and "EXTAR_URL" and must match
     * TradeListWithFilterActivity; url is used as given, already complete.
     */
    public static void openFilteredTrades(Context context, String url, String title) {
        Intent intent = new Intent(context, TradeListWithFilterActivity.class);
        intent.putExtra("EXTAR_TITLE", title);
        intent.putExtra("EXTAR_URL", url);
        context.startActivity(intent);
    }

    public static void openBuyerOrdersStatus7(Context context, int id, String nickname) {
        Intent intent = new Intent(context, OrderBuyerListActivity.class);
        intent.putExtra("state", 7);
        context.startActivity(intent);
    }

    /**
     * Two steps: contype is first mapped to an index, then the index picks a detail opener, with
     * tag passed as the comment id. contype "3" gives index 4 and openCigarDetail; "2" gives 3 and
     * openTradeDetail. An unknown contype leaves the index at -1 and nothing opens; a null contype
     * throws NullPointerException from the string switch.
     */
    public static void routeByCode(Context context, int id, String contype, int tag) {
        int j = -1;
        switch (contype) {
            case "7":
                j = 0;
                break;
            case "5":
                j = 1;
                break;
            case "1":
                j = 2;
                break;
            case "3":
                j = 4;
                break;
            case "2":
                j = 3;
                break;
        }
        // Index -1 matches no case, so unknown types end here silently.
        switch (j) {
            case 0:
                openAuctionDetail(context, id, tag);
                break;
            case 1:
                openNewsDetail(context, id, tag);
                break;
            case 2:
                openPostDetail(context, id, tag);
                break;
            case 3:
                openTradeDetail(context, id, tag);
                break;
            case 4:
                openCigarDetail(context, id, tag);
                break;
        }
    }

    /**
     * Carries the address to edit under request code 91, the same code openAddAddress uses.
     */
    public static void openEditAddress(Context context, Address address) {
        Intent intent = new Intent(context, SettingAddAddressActivity.class);
        intent.putExtra("address", address);
        ((Activity) context).startActivityForResult(intent, 91);
    }

    /**
     * 打开通知消息关联的页面
     */
    public static void openRelatedTarget(Context context, NotifyMsg.Relate relate) {
        // relate must be non-null; its fields go straight into routeShareAction, so a relate
        // behaves exactly like a server command with the same fields.
        routeShareAction(
                context,
                relate.getExectype(),
                relate.getExeccmd(),
                relate.getContype(),
                relate.getTitle(),
                relate.getHtmlShareData()
        );
    }

    /**
     * "id", "type" and "from" are always put, even when null; "nickname" only when it is
     * non-empty, so the receiver sees no nickname for null or "".
     */
    public static void openMemberHome(Context context, int userId, String nickname, String tag, String type) {
        Intent intent = new Intent(context, MemberHomeNewActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("type", type);
        intent.putExtra("from", tag);
        if( !TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        context.startActivity(intent);
    }

    /**
     * "sharedata" is added only for non-null share data, so WebViewActivity can treat its absence
     * as "nothing to share".
     */
    public static void openWebView(Context context, String url, String title, ShareData shareData) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if(null != shareData) {
            intent.putExtra("sharedata", shareData);
        }
        context.startActivity(intent);
    }

    /**
     * Turns each URL into a Photo in the shared buffer; an empty list opens the gallery with no
     * photos and the given position.
     */
    public static void openGalleryFromUrls(Context context, List<String> urls, int position) {

        photoBuffer.clear();
        for(String url : urls) {
            Photo p = new Photo();
            p.setUrl(url);
            photoBuffer.add(p);
        }

        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("photoList", (Serializable)photoBuffer);
        intent.putExtra("current", position);
        context.startActivity(intent);

    }

    /**
     * Every URL goes into the shared buffer as the full list, while the already-chosen ones go
     * into a fresh ArrayList; both reach SelectPreviewActivity with deleteThumb, position and
     * maxCount, and the result comes back under request code 101.
     */
    public static void openPhotoSelector(Context context, List<String> photoUrls, List<String> selected, boolean deleteThumb, final int position, final int maxCount, SelectPreviewActivity.PhotoSelectListener pListener) {
        photoBuffer.clear();
        for(String url : photoUrls) {
            Photo p = new Photo();
            p.setUrl(url);
            photoBuffer.add(p);
        }

        ArrayList<Photo> selectBuff = new ArrayList<>();
        for(String url : selected) {
            Photo p = new Photo();
            p.setUrl(url);
            selectBuff.add(p);
        }


        Intent intent = new Intent(context, SelectPreviewActivity.class);
        intent.putExtra("photoList", (Serializable)photoBuffer);
        intent.putExtra("selectphotoList", selectBuff);
        intent.putExtra("deleteThumb", deleteThumb);
        intent.putExtra("current", position);
        intent.putExtra("maxCount", maxCount);

        final SelectPreviewActivity.PhotoSelectListener listener = pListener;
        BaseActivity baseActivity = (BaseActivity)context;
        baseActivity.startActivityForResult(intent, 101);
        // The listener is set on the calling BaseActivity and ignores any requestCode other than
        // 101, so other results pass through it unhandled.
        baseActivity.setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (101 == requestCode) {
                    // The photo list is read from the result before resultCode is checked:
                    // RESULT_OK goes to onConfirm, RESULT_CANCELED to onCancel, and any other code
                    // to neither.
                    ArrayList<Photo> photos = (ArrayList<Photo>)data.getSerializableExtra("photoList");
                    if(Activity.RESULT_OK == resultCode) {
                        if(null != listener) {
                            listener.onConfirm(photos);
                        }
                    } else if(Activity.RESULT_CANCELED == resultCode) {
                        if(null != listener) {
                            listener.onCancel(photos);
                        }
                    }
                }
            }
        });
    }

    /**
     * With no signed-in user nothing happens and no login prompt is shown, unlike the chat
     * openers. Buying from oneself (seller id equal to the current user's id) shows a tip dialog
     * instead of the confirm screen.
     */
    public static void openOrderConfirm(Context context, ArrayList<CartItem> list, int id, String nickname, String avatar) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isLogin()){
            if ( application.getCurrentUser().getId() != id) {
                Intent intent = new Intent(context, OrderConfirmActivity.class);
                intent.putExtra("cartItems", list);
                intent.putExtra("id", id);
                intent.putExtra("nickname", nickname);
                intent.putExtra("avatar", avatar);
                context.startActivity(intent);
            } else {
                TipDialog dialog = new TipDialog((Activity) context);
                dialog.showMessage(R.drawable.ic_alert_white, "你不能购买自己发布的商品", true);
            }
        }

    }

    public static void openOrderDetail(Context context, int id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * The card form reports back under request code 501; the account is passed under the key
     * "MoneyAccount".
     */
    public static void openCreditCardForm(Context context, MoneyAccount account) {
        Intent intent = new Intent(context, AddCreditCardActivity.class);
        intent.putExtra("MoneyAccount", account);
        ((Activity) context).startActivityForResult(intent, 501);
    }

    public static void openRefundBuyerEdit(Context context, Refund refund) {
        Intent intent = new Intent(context, AddRefundBuyerActivity.class);
        intent.putExtra("refund", refund);
        ((Activity) context).startActivity(intent);
    }

    public static void openAddRate(Context context, Order order) {
        Intent intent = new Intent(context, AddRateActivity.class);
        intent.putExtra("order", order);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Three outcomes: signed out shows the login confirm dialog, the signed-in user's own id shows
     * a tip, any other id opens MessagePageNewActivity with the target's id, nickname and avatar.
     */
    public static void openChatWithUser(Context context, int userId, String nickname, String avatar) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isLogin()){
            if (application.getCurrentUser().getId() != userId) {
                Intent intent = new Intent(context, MessagePageNewActivity.class);
                intent.putExtra("toUserId", userId);
                intent.putExtra("nickname", nickname);
                intent.putExtra("avatar", avatar);
                context.startActivity(intent);
            } else {
                TipDialog dialog = new TipDialog((Activity) context);
                dialog.showMessage(R.drawable.ic_alert_white, "不能给自己发送信息", true);
            }
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    /**
     * Same checks as openChatWithUser, adding the goods under "goods" so the conversation opens
     * about that item.
     */
    public static void openChatWithGoods(Context context, Goods goods, int userId, String nickname, String avatar) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isLogin()){
            if (application.getCurrentUser().getId() != userId) {
                Intent intent = new Intent(context, MessagePageNewActivity.class);
                intent.putExtra("goods", goods);
                intent.putExtra("toUserId", userId);
                intent.putExtra("nickname", nickname);
                intent.putExtra("avatar", avatar);
                context.startActivity(intent);
            } else {
                TipDialog dialog = new TipDialog((Activity) context);
                dialog.showMessage(R.drawable.ic_alert_white, "不能给自己发送信息", true);
            }
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    /**
     * Signed out, the call does nothing; there is no login prompt and no tip.
     */
    public static void openGiftConfirm(Context context, Gift gift) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isLogin()) {
            Intent intent = new Intent(context, GiftConfirmActivity.class);
            intent.putExtra("gift", gift);
            context.startActivity(intent);
        }
    }

    /**
     * Request code 55364; the listener reports only when both the code and RESULT_OK match. A
     * missing lat or lng extra reads as 0, and a missing city as null.
     */
    public static void openLocationEdit(Context context, final LocationEditActivity.OnLocationSelectedListener listener) {
        Intent intent = new Intent(context, LocationEditActivity.class);
        BaseActivity activity = (BaseActivity)context;
        activity.startActivityForResult(intent, 55364);
        activity.setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (Activity.RESULT_OK == resultCode && requestCode == 55364) {
                    String city = data.getStringExtra("city");
                    float latitude = data.getFloatExtra("lat", 0);
                    float longitude = data.getFloatExtra("lng", 0);

                    if(null != listener) {
                        listener.onLocationSelected(city, latitude, longitude);
                    }
                }

            }
        });
    }

    /**
     * The current brand goes out under EXTRA_STRING and the chosen one comes back under
     * EXTRA_BRAND; the brand declared inside the callback is the returned value and shadows the
     * parameter.
     */
    public static void openBrandSelect(Context context, String brand, final CigarBrandSelectActivity.OnBrandSelectedListener listener) {
        Intent intent = new Intent(context, CigarBrandSelectActivity.class);
        intent.putExtra("EXTRA_STRING", brand);
        BaseActivity activity = (BaseActivity)context;
        activity.startActivityForResult(intent, 9364);
        activity.setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (Activity.RESULT_OK == resultCode && requestCode == 9364) {
                    String brand = data.getStringExtra("EXTRA_BRAND");

                    if(null != listener) {
                        listener.onBrandSelected(brand);
                    }
                }

            }
        });
    }

    /**
     * The chosen cigar comes back as a Serializable under EXTRA_CIGAR and is cast to Cigar;
     * request code 9264.
     */
    public static void openCigarSelect(Context context, final SearchSelectCigarActivity.CigarSelectListener listener) {
        Intent intent = new Intent(context, SearchSelectCigarActivity.class);
        BaseActivity activity = (BaseActivity)context;
        activity.startActivityForResult(intent, 9264);
        activity.setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (Activity.RESULT_OK == resultCode && requestCode == 9264) {
                    Cigar cigar = (Cigar)data.getSerializableExtra("EXTRA_CIGAR");

                    if(null != listener) {
                        listener.onCigarSelected(cigar);
                    }
                }

            }
        });

    }

    /**
     * Request code 9324; the chosen area comes back as a string under EXTRA_AREA.
     */
    public static void openAreaSelect(Context context, final CigarAreaSelectActivity.AreaSelectListener listener) {
        Intent intent = new Intent(context, CigarAreaSelectActivity.class);
        BaseActivity activity = (BaseActivity)context;
        activity.startActivityForResult(intent, 9324);
        activity.setOnActivityResultLitener(new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (Activity.RESULT_OK == resultCode && requestCode == 9324) {
                    String area = data.getStringExtra("EXTRA_AREA");

                    if(null != listener) {
                        listener.onAreaSelected(area);
                    }
                }

            }
        });
    }

    /**
     * Dispatches one command: exectype picks the route and execcmd carries its argument (an id, a
     * URL, JSON or a channel name). Every exception, such as a non-numeric id or bad JSON, is
     * caught at the end and only logged, so a malformed command opens nothing. An unknown exectype
     * also does nothing.
     */
    public static void routeShareAction(Context context, String exectype, String execcmd, String contype, String title, String htmlShareData) {
        try {
            AppUtils.log("execcmd:" + execcmd);
            AppUtils.log("exectype:" + exectype);
            // Without both fields there is nothing to route, so the call returns before any
            // parsing.
            if(null == exectype || null == execcmd) return;

            // Integer.valueOf throws NumberFormatException on a non-numeric execcmd, which the
            // outer catch logs; otherwise routeByCode picks the screen from contype with no
            // comment tag.
            if(exectype.equals("cid")) {
                int id = Integer.valueOf(execcmd);
                routeByCode(context,id, contype, 0);
                return;
            }
            else if(exectype.equals("html")) {
                // 需要带 token 的链接, 判断是否已登录
                if(UrlHelper.isShopUrl(context, execcmd)) {
                    // Only shop URLs need a signed-in user; other html links skip this block and
                    // open as they are.
                    BaseApplication application = (BaseApplication) context.getApplicationContext();
                    if (!application.isLogin()) {
                        // The whole command is packed into a Relate so the login screen can carry
                        // it and the same target can be opened after signing in.
                        NotifyMsg.Relate r = new NotifyMsg.Relate();
                        r.setExeccmd(execcmd);
                        r.setExectype(exectype);
                        r.setHtmlShareData(htmlShareData);
                        r.setContype(contype);
                        r.setTitle(title);
                        LoginHelper.startLoginByPhoneCodeActivity(context, r);
                        return;
                    } else {
                        // The signed-in user's token is appended to the URL before it is opened,
                        // replacing execcmd for the rest of this branch.
                        String url = UrlHelper.appendToken(context, execcmd, application.getCurrentUser().getToken());
                        execcmd = url;
                    }
                }
                ShareData shareData = null;
                // Share data is optional: empty htmlShareData leaves it null, while malformed JSON
                // throws JSONException, caught by the outer catch so the page is not opened at
                // all.
                if(!StringUtils.isEmpty(htmlShareData)) {
                    Gson gson = new Gson();
                    shareData = ShareData.getShareDataFromJSONObject(gson, new JSONObject(htmlShareData));
                }
                openWebView(context, execcmd, title, shareData);
            }
            else if(exectype.equals("webIniShare")) {
                // This command comes from a page already showing, so context must be a
                // WebViewActivity; any other context fails the cast, which the inner catch logs.
                try {
                    final WebViewActivity webViewActivity = (WebViewActivity) context;

                    // The work runs on the UI thread through runOnUiThread, since iniShareData
                    // updates the activity.
                    Runnable r = new Runnable() {
                        public void run() {
                            // The activity may have finished by the time the runnable runs; it is
                            // then skipped.
                            if(webViewActivity.isFinishing()) {
                                return;
                            }
                            ShareData shareData = null;
                            try {
                                Gson gson = new Gson();
                                shareData = ShareData.getShareDataFromJSONObject(gson, new JSONObject(htmlShareData));
                                webViewActivity.iniShareData(shareData);
                            }  catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    webViewActivity.runOnUiThread(r);
                } catch (Exception e) {
                    AppUtils.log(e.getMessage());
                }
            }
            else if(exectype.equals("webShowShare")) {
                // The share data must parse and carry title, description, URL, picture and type;
                // any failure while parsing or showing is logged and no dialog appears.
                try {
                    ShareData shareData = null;
                    Gson gson = new Gson();
                    shareData = ShareData.getShareDataFromJSONObject(gson, new JSONObject(htmlShareData));
                    ShareDialog.showShareDialogWithTag((Activity)context, shareData.getTitle(), shareData.getDescription(), shareData.getUrl(), ShareDialog.buildShareImage(context, shareData.getLitpic())  , shareData.getShareType());
                } catch (Exception e) {
                    AppUtils.log(e.getMessage());
                }
            }
            else if(exectype.equals("uid")) {
                // 进入个人文章页
                openMemberPosts(context, Integer.parseInt(execcmd), null);
            } else if(exectype.equals("orderid")) {
                // parseInt throws on a non-numeric id, which the outer catch logs.
                openOrderDetail(context, Integer.parseInt(execcmd));
            } else if(exectype.equals("orderconfirm")) {
                // execcmd here is a JSON cart item; its seller supplies the id, nickname and
                // avatar, so the usual own-goods and signed-out checks of openOrderConfirm apply.
                Gson gson = new Gson();
                CartItem cartItem = CartItem.getCartItemFromJSONObject(gson, new JSONObject(execcmd));
                ArrayList<CartItem> cartItems = new ArrayList<>();
                cartItems.add(cartItem);
                openOrderConfirm(context, cartItems,cartItem.getSeller().getUid(), cartItem.getSeller().getNickname(), cartItem.getSeller().getAvatar());
            } else if(exectype.equals("commentid")) {
                // execcmd is "<contentId>-<commentId>": "12-34" opens content 12 with comment tag
                // 34. Without a dash, index 1 throws ArrayIndexOutOfBoundsException, logged by the
                // outer catch.
                routeByCode(context,
                        Integer.valueOf(execcmd.split("-")[0]),
                        contype,
                        Integer.valueOf(execcmd.split("-")[1])
                );
            } else if(exectype.equals("fans")) {
                // With no signed-in user the command is ignored.
                User user = ((BaseApplication)context.getApplicationContext()).getCurrentUser();
                if(null != user) {
                    ActivityNavigator.openFans(context, user.getId(), user.getNickname());
                }
            } else if(exectype.equals("chat")) {
                // Opens MessageActivityTop, the same screen as the "消息" channel below.
                ActivityNavigator.openMessageTop(context);
            } else if(exectype.equals("goodsList")) {
                // execcmd is URL-decoded and appended as extra query parameters to the fixed
                // contype=2 list; "%26cate%3Dx" becomes "&cate=x". The command's title becomes the
                // list title.
                openFilteredTrades(context, "http://data.cigarapp.example/app/conlist.php?action=conlist&contype=2" + URLDecoder.decode(execcmd, "UTF-8"), title);
            } else if(exectype.equals("channel")) {
                // The four channel names map to indexes 0 to 3; any other name gives -1, which
                // matches no case below, so nothing happens.
                int routeIndex;
                switch (execcmd) {
                    case "交流":
                        routeIndex = 0;
                        break;
                    case "百科":
                        routeIndex = 1;
                        break;
                    case "消息":
                        routeIndex = 2;
                        break;
                    case "我的":
                        routeIndex = 3;
                        break;
                    default:
                        routeIndex = -1;
                        break;
                }
                // 切换主界面的页签失败时不做处理
                switch(routeIndex) {
                    // The tab switches need context to be a MainActivity; from any other activity
                    // the cast fails and is ignored.
                    case 0:
                        try {
                            ((MainActivity)context).gotoBBS();
                        } catch (Exception ignored) {
                        }
                        break;
                    case 1:
                        try {
                            ((MainActivity)context).gotoBaike();
                        } catch (Exception ignored) {
                        }
                        break;
                    case 2:
                        // The message channel opens a separate screen, so it works from any
                        // context, unlike the tab switches.
                        openMessageTop(context);
                        break;
                    case 3:
                        try {
                            ((MainActivity)context).gotoMine();
                        } catch (Exception ignored) {
                        }
                        break;
                }
            }

        } catch(Exception e) {
            // The catch-all that keeps a malformed command from reaching the caller; only the
            // exception message is logged.
            AppUtils.log(e.getMessage());
        }
    }

    public static void openCamera(Context context) {

    }

    /**
     * Leaves the start screen for MainActivity, carrying the relate to open there (or null).
     */
    public static void openRelate(Context context, NotifyMsg.Relate relate) {
        openNotifyRelate(context, relate);
    }

    /**
     * A notification tapped in a message list: exectype and execcmd name the target, the same
     * routes a server link takes.
     */
    public static void openWebView(Context context, String exectype, String execcmd, String contype, String title, String htmlShareData) {
        routeShareAction(context, exectype, execcmd, contype, title, htmlShareData);
    }

    /**
     * Alias that opens the plain address list, not the selection screen that toAddressList opens.
     */
    public static void openAddress(Context context) {
        openAddressList(context);
    }

    /**
     * Context must be an Activity. The new address comes back under request code 91.
     */
    public static void toAddressAdd(Context context) {
        openAddAddress(context);
    }

    /**
     * Despite its name, opens the selection screen that returns its pick under request code 92.
     */
    public static void toAddressList(Context context) {
        openAddressSelect(context);
    }

    /**
     * Context must be an Activity. The chosen express company comes back under request code 209.
     */
    public static void openExpressPicker(Context context) {
        openExpressList(context);
    }

    /**
     * Alias for openRefundBuyerForm; openRefundBuyerEdit starts the same screen with the same
     * extra.
     */
    public static void openBuyerRefundForm(Context context, Refund refund) {
        openRefundBuyerForm(context, refund);
    }

    /**
     * Alias for openRefundSellerForm.
     */
    public static void openSellerRefundForm(Context context, Refund refund) {
        openRefundSellerForm(context, refund);
    }

    /**
     * Opens the post with no comment tag.
     */
    public static void openPostDetailById(Context context, int cid) {
        openPostDetail(context, cid, 0);
    }

    // The articles listed under a featured user are posts.
    public static void startArticleDetail(Context context, int cid) {
        openPostDetail(context, cid, 0);
    }

    /**
     * A goods card in a chat: execcmd is the goods id, opened as a trade.
     */
    public static void openExecCommand(Context context, int execcmd) {
        openTradeDetailById(context, execcmd);
    }

    /**
     * Alias for openFollowing.
     */
    public static void openFocus(Context context, int uId, String nickname) {
        openFollowing(context, uId, nickname);
    }

    /**
     * Alias for openQrCode; the URL goes out as EXTRA_IMG.
     */
    public static void openQrcode(Context context, String url) {
        openQrCode(context, url);
    }

    /**
     * Alias for openMemberHome; the tag becomes the "from" extra.
     */
    public static void toUserPage(Context context, int userId, String nickname, String tag, String type) {
        openMemberHome(context, userId, nickname, tag, type);
    }

    /**
     * openChat and startChat both go through openChatWithUser, with its sign-in and not-yourself
     * checks.
     */
    public static void openChat(Context context, int userId, String nickname, String avatar) {
        openChatWithUser(context, userId, nickname, avatar);
    }

    /**
     * Same as openChat.
     */
    public static void startChat(Context context, int userId, String nickname, String avatar) {
        openChatWithUser(context, userId, nickname, avatar);
    }

    /**
     * Picking a user in the contact search (share mode) starts a conversation with that user.
     */
    public static void startShareToUser(Context context, int userId, String nickname, String avatar) {
        openChatWithUser(context, userId, nickname, avatar);
    }

    /**
     * Alias for the Goods overload of openChatWithGoods.
     */
    public static void toChat(Context context, Goods goods, int userId, String nickname, String avatar) {
        openChatWithGoods(context, goods, userId, nickname, avatar);
    }

    /**
     * Asks the seller about the single item in list (built from the goods being viewed).
     */
    public static void openChatWithGoods(Context context, ArrayList<CartItem> list, int userId, String nickname, String avatar) {
        // Goods.valueOf converts the cart items and only element 0 is sent, so any items after the
        // first are not part of the chat.
        openChatWithGoods(context, Goods.valueOf(list).get(0), userId, nickname, avatar);
    }

    /**
     * Opens the comment with its replies; id is "<contentId>-<commentId>".
     */
    public static void openComment(Context context, String id) {
        openCommentDetail(context, id);
    }

    /**
     * Alias for openPublishBarRate, so the bar travels under the key "Bar".
     */
    public static void publishRate(Context context, Bar bar, MyRate myRate) {
        openPublishBarRate(context, bar, myRate);
    }
}
