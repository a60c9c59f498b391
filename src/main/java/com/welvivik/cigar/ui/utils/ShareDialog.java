/*
 * Builds bottom-anchored action-sheet dialogs for sharing content through the Umeng ShareAction
 * API. They also offer per-item actions: favorite, report, delete, edit, blacklist, hide, image
 * download and message delete, plus a full-screen publish picker. Every show method writes the one
 * static dialog field, and the click listeners close whatever that field holds at click time, so
 * opening a new sheet redirects the dismiss calls of any older one. Each show method follows the
 * same order: create, set gravity and animation, show(), then widen the window and call
 * setContentView, since AlertDialog installs its own layout when first shown and would replace
 * content set earlier. The share row is wired by bindShareButtons, fed by bindObjectShareData or
 * bindUserShareData, and each platform button gets a listener from createShareClickListener that
 * reports the share when it starts.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.ReportActivity;
import com.welvivik.cigar.ui.ReportUserActivity;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yzl.ciger.R;

import java.util.Date;

public class ShareDialog {

    /**
     * Holds only the most recently created sheet; listeners read this field when clicked rather
     * than keeping their own dialog, and dismissDialog checks it for null before use.
     */
    private static AlertDialog dialog;

    /**
     * Shares the app itself: title and body come from string resources, the link and thumbnail are
     * fixed, and "shareApp" is the tag postAction receives when a share starts.
     */
    public static void shareApp(Activity activity) {
        showShareDialogWithTag(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.share_app_content), "http://www.appsite.example/", new UMImage(activity, "http://upload.mainsite.example/images/avatar.png"), "shareApp");
    }

    /**
     * Uses the generic "share" tag; no content object is passed along, so no per-item share is
     * reported.
     */
    public static void showShareDialog(Activity activity, String title, String msg, String url, UMImage img) {
        showShareDialogWithTag(activity, title, msg, url, img, "share");
    }

    /**
     * Opens the sheet with only the share row wired. The tag travels to createShareClickListener,
     * where "lottery" switches reporting to shareLottery and any other value goes to postAction.
     * The object passed on is null, so shareContent is never called from this path.
     */
    public static void showShareDialogWithTag(Activity activity, String title, String msg, String url, UMImage img, String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Widens the sheet to the width NetworkUtils reports for this activity, so it spans the
        // bottom edge instead of keeping the default dialog width.
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_share_dialog);

        bindShareButtons(window, activity, title, msg, url, null, img, tag);
    }

    /**
     * Does nothing when no sheet was ever opened or the last one is already closed.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Share-only variant for a content object: unlike showFavoriteDialog it neither makes the
     * action bar visible nor removes any of its buttons, so the bar is left as the layout defines
     * it. p must be non-null, since bindObjectShareData reads it at once.
     */
    public static void showObjectDialog(Activity activity, BaseObject p) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_share_dialog);

        bindObjectShareData(window, activity, p);

    }

    /**
     * Share data, when present, supplies all four fields as a set, even if some of them are empty;
     * only when it is null do the object's own title, title2, share URL and picture fill in. An
     * empty picture becomes the default image through buildShareImage. Passing p on lets the
     * platform listeners report shareContent for this object.
     */
    public static void bindObjectShareData(Window window, Activity activity, BaseObject p) {
        String title = "";
        String msg = "";
        String url = "";
        String img = "";

        if (p.getShareData() != null) {
            title = p.getShareData().getTitle();
            msg = p.getShareData().getDescription();
            url = p.getShareData().getUrl();
            img = p.getShareData().getLitpic();
        } else {
            title = p.getTitle();
            msg = p.getTitle2();
            url = p.getShareurl();
            img = p.getLitpic();
        }

        bindShareButtons(window, activity, title, msg, url, p, buildShareImage(activity, img), "share");
    }

    /**
     * Same selection as bindObjectShareData but for a profile: without share data the nickname,
     * signature and avatar are used and the link is empty, so copy-link copies an empty string.
     * The object passed on is null, so a share reaches only postAction.
     */
    public static void bindUserShareData(Window window, Activity activity, User p) {
        String title = "";
        String msg = "";
        String url = "";
        String img = "";

        if (p.getShareData() != null) {
            title = p.getShareData().getTitle();
            msg = p.getShareData().getDescription();
            url = p.getShareData().getUrl();
            img = p.getShareData().getLitpic();
        } else {
            title = p.getNickname();
            msg = p.getSignature();
            url = "";
            img = p.getAvatar();
        }

        bindShareButtons(window, activity, title, msg, url, null, buildShareImage(activity, img), "share");
    }

    /**
     * Returns without showing anything for a null item. The bar ends up with collect and report
     * for everyone, delete only for the item's author, and edit only when that author's item is an
     * Article; blacklist, hide and download are removed.
     */
    public static void showFavoriteDialog(Activity activity, BaseObject p, CigarApi3.IntOrObjectCallback callback) {
        if (p == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_share_dialog);

        // Shown explicitly here; the share-only sheets never touch the visibility of the bar or
        // its divider.
        window.findViewById(R.id.bar).setVisibility(View.VISIBLE);
        window.findViewById(R.id.bar_div).setVisibility(View.VISIBLE);

        final GridLayout bar = (GridLayout) window.findViewById(R.id.bar);
        TextView btnFav = (TextView) window.findViewById(R.id.btn_collect);
        TextView btnReport = (TextView) window.findViewById(R.id.btn_report);
        TextView btnDelete = (TextView) window.findViewById(R.id.btn_delete);
        TextView btnBlacklist = (TextView) window.findViewById(R.id.btn_blacklist);
        TextView btnNotView = (TextView) window.findViewById(R.id.btn_not_view);
        TextView btnDownload = (TextView) window.findViewById(R.id.btn_download);

        // Removed from the bar entirely, so they cannot be shown or clicked in this sheet.
        bar.removeView(btnBlacklist);
        bar.removeView(btnNotView);
        bar.removeView(btnDownload);

        // Each button gets a quarter of the screen width less a 20dp margin, giving four per row;
        // for example, a 1080px screen where dpToPx returns 60 yields (1080 - 60) / 4 = 255px per
        // button.
        int width = ((DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 20)) / 4);
        btnFav.getLayoutParams().width = width;

        btnReport.getLayoutParams().width = width;
        btnDelete.getLayoutParams().width = width;

        final BaseApplication app = (BaseApplication) activity.getApplication();
        final BaseObject object = p;

        // The icon reflects the favorite state at the moment the sheet opens; bounds are set first
        // because setCompoundDrawables draws each drawable at the bounds it already has.
        if (object.getIsFav() == 1){
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_fav_cur);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnFav.setCompoundDrawables(null, favIcon, null, null);
        }else {
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_fav);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnFav.setCompoundDrawables(null, favIcon, null, null);
        }

        // Binding the share row also sets a cancel listener, which the one set at the end replaces
        // with the same behavior.
        bindObjectShareData(window, activity, object);

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the sheet before any check, so a logged-out tap also dismisses it before
                // login opens.
                dialog.dismiss();
                if (app.isLogin()) {
                    if (object != null) {
                        if (!NetworkUtils.isNetworkConnected(activity)) {
                            new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        } else {
                            // The tip is chosen from the state before toggleFavorite runs: 0 shows
                            // the added message, any other value the removed one. It is shown
                            // before the request is made, so it does not depend on the request's
                            // result.
                            if (object.getIsFav() == 0) {
                                new TipDialog(activity).showWithIcon(R.drawable.detail_add_favorite_success, R.string.add_fav_success, true);
                            } else {
                                new TipDialog(activity).showWithIcon(R.drawable.detail_del_favorite_success, R.string.del_fav_success, true);
                            }
                            CigarApi3.ContentApi.toggleFavorite(activity, object);
                        }
                    }
                } else {
                    LoginHelper.openLogin(activity);
                }
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet stays open when login is required; it is dismissed only on the path
                // that starts the report screen.
                if (app.isLogin()) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, ReportActivity.class);
                    intent.putExtra("id", object.getId());
                    activity.startActivity(intent);
                } else {
                    LoginHelper.openLogin(activity);
                }
            }
        });

        // Only the author of the content may delete it (or edit it, if it is a post)
        if (app.isLogin() && app.getUser_2().getId() == object.getUid()) {
            // Editing is offered only for Article items; for other types the edit button keeps
            // whatever visibility the layout gives it.
            if (object instanceof Article) {
                TextView btnEdit = (TextView) window.findViewById(R.id.btn_edit);
                btnEdit.getLayoutParams().width = width;
                NetworkUtils.showView(btnEdit);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        ActivityNavigator.openEditPost(activity, (Article) object);
                    }
                });
            }
            NetworkUtils.showView(btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (app.isLogin()) {
                        if (object != null) {
                            if (!NetworkUtils.isNetworkConnected(activity)) {
                                new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                            } else {
                                // The caller's callback runs right after deleteContent returns,
                                // only on the connected path, and receives the same object.
                                CigarApi3.ContentApi.deleteContent(activity, object);
                                if (callback != null) {
                                    callback.onResult(object);
                                }
                            }
                        }
                    } else {
                        LoginHelper.openLogin(activity);
                    }
                }
            });
        } else {
            // Non-authors and logged-out users lose the delete button in this sheet.
            bar.removeView(btnDelete);
        }

        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sizes the six share buttons to the same quarter-width cells as the action bar and wires them
     * from one UMWeb built from title, msg, url and img. p is only passed through to the platform
     * listeners for reporting. Copy-link hands the raw url to NetworkUtils.copyText and, unlike
     * the other buttons, leaves the sheet open.
     */
    public static void bindShareButtons(Window window, Activity activity, String title, String msg, String url, BaseObject p, UMImage img, String tag) {
        TextView btnWeixin = (TextView) window.findViewById(R.id.btn_weixin);
        TextView btnWeixinCircle = (TextView) window.findViewById(R.id.btn_weixin_circle);
        TextView btnWeibo = (TextView) window.findViewById(R.id.btn_weibo);
        TextView btnQQ = (TextView) window.findViewById(R.id.btn_qq);
        TextView btnQZone = (TextView) window.findViewById(R.id.btn_qqzone);
        TextView btnCopyLink = (TextView) window.findViewById(R.id.btn_copy_link);
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

        int width = ((DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 20)) / 4);
        btnWeixin.getLayoutParams().width = width;
        btnWeixinCircle.getLayoutParams().width = width;
        btnWeibo.getLayoutParams().width = width;
        btnQQ.getLayoutParams().width = width;
        btnQZone.getLayoutParams().width = width;
        btnCopyLink.getLayoutParams().width = width;

        final BaseObject object = p;

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // One UMWeb instance is shared by all five platform listeners, so each platform receives
        // the same link, title, thumbnail and description.
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(img);
        web.setDescription(msg);

        btnWeixin.setOnClickListener(createShareClickListener(activity, object, SHARE_MEDIA.WEIXIN, tag, web));
        btnWeixinCircle.setOnClickListener(createShareClickListener(activity, object, SHARE_MEDIA.WEIXIN_CIRCLE, tag, web));
        btnWeibo.setOnClickListener(createShareClickListener(activity, object, SHARE_MEDIA.SINA, tag, web));
        btnQQ.setOnClickListener(createShareClickListener(activity, object, SHARE_MEDIA.QQ, tag, web));
        btnQZone.setOnClickListener(createShareClickListener(activity, object, SHARE_MEDIA.QZONE, tag, web));
        btnCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.copyText(activity, url);
            }
        });
    }

    /**
     * Each click closes the sheet, then starts a share of web to the one platform given by media.
     * Reporting happens in onStart, so it runs when the share begins, before any result or cancel
     * is known. Exceptions from it are swallowed, so they cannot stop the share. The result, error
     * and cancel callbacks do nothing. tag must not be null, because it is compared with equals.
     */
    public static View.OnClickListener createShareClickListener(final Activity activity, final BaseObject object, final SHARE_MEDIA media, final String tag, final UMWeb web) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View p) {
                dialog.dismiss();
                new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        // "lottery" sends the report to shareLottery alone; every other tag goes
                        // to postAction, plus shareContent when an object was supplied.
                        boolean isLottery = tag.equals("lottery");
                        try {
                            if (isLottery) {
                                CigarApi3.ContentApi.shareLottery(activity);
                            } else {
                                CigarApi.MiscApi.postAction(activity, tag);
                                if (object != null) {
                                    CigarApi3.ContentApi.shareContent(activity, object);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).share();
            }
        };
    }

    /**
     * An empty url falls back to the fixed default image, so every share built through here
     * carries a thumbnail; the method never returns null.
     */
    public static UMImage buildShareImage(Context context, String url) {
        UMImage img = null;
        if (!StringUtils.isEmpty(url)) {
            img = new UMImage(context, url);
        } else {
            img = new UMImage(context, "http://upload.mainsite.example/images/avatar.png");
        }
        return img;
    }

    /**
     * Reuses the share layout for an image: the bar keeps only the download button, which saves
     * url through NetworkUtils.saveImage. The five platform buttons share img itself instead of a
     * web link. Copy-link is hidden with GONE rather than removed, and it is the only share button
     * left unsized.
     */
    public static void showDownloadDialog(final Activity activity, final String url, final UMImage img){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_share_dialog);

        window.findViewById(R.id.bar).setVisibility(View.VISIBLE);
        window.findViewById(R.id.bar_div).setVisibility(View.VISIBLE);

        GridLayout bar = (GridLayout) window.findViewById(R.id.bar);
        TextView btnFav = (TextView) window.findViewById(R.id.btn_collect);
        TextView btnReport = (TextView) window.findViewById(R.id.btn_report);
        TextView btnDelete = (TextView) window.findViewById(R.id.btn_delete);
        TextView btnBlacklist = (TextView) window.findViewById(R.id.btn_blacklist);
        TextView btnNotView = (TextView) window.findViewById(R.id.btn_not_view);
        TextView btnDownload = (TextView) window.findViewById(R.id.btn_download);

        int width = ((DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 20)) / 4);
        btnDownload.getLayoutParams().width = width;

        bar.removeView(btnReport);
        bar.removeView(btnDelete);
        bar.removeView(btnBlacklist);
        bar.removeView(btnNotView);
        bar.removeView(btnFav);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from dismissing or saving is discarded, so a failed save shows no
                // message.
                try{
                    dialog.dismiss();
                    NetworkUtils.saveImage(activity, url);
                }catch (Exception ex){

                }

            }
        });

        TextView btnWeixin = (TextView) window.findViewById(R.id.btn_weixin);
        TextView btnWeixinCircle = (TextView) window.findViewById(R.id.btn_weixin_circle);
        TextView btnWeibo = (TextView) window.findViewById(R.id.btn_weibo);
        TextView btnQQ = (TextView) window.findViewById(R.id.btn_qq);
        TextView btnQZone = (TextView) window.findViewById(R.id.btn_qqzone);
        TextView btnCopyLink = (TextView) window.findViewById(R.id.btn_copy_link);
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

        btnWeixin.getLayoutParams().width = width;
        btnWeixinCircle.getLayoutParams().width = width;
        btnWeibo.getLayoutParams().width = width;
        btnQQ.getLayoutParams().width = width;
        btnQZone.getLayoutParams().width = width;

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnWeixin.setOnClickListener(createImageShareListener(activity, SHARE_MEDIA.WEIXIN, img));
        btnWeixinCircle.setOnClickListener(createImageShareListener(activity, SHARE_MEDIA.WEIXIN_CIRCLE, img));
        btnWeibo.setOnClickListener(createImageShareListener(activity, SHARE_MEDIA.SINA, img));
        btnQQ.setOnClickListener(createImageShareListener(activity, SHARE_MEDIA.QQ, img));
        btnQZone.setOnClickListener(createImageShareListener(activity, SHARE_MEDIA.QZONE, img));

        btnCopyLink.setVisibility(View.GONE);
    }

    /**
     * Image counterpart of createShareClickListener: closes the sheet and shares img to one
     * platform, with no reporting in any callback.
     */
    public static View.OnClickListener createImageShareListener(final Activity activity, final SHARE_MEDIA media, final UMImage img) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View p) {
                dialog.dismiss();
                new ShareAction(activity).setPlatform(media).withMedia(img).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).share();
            }
        };
    }

    /**
     * Returns without showing anything for a null user. The bar keeps report, blacklist and hide,
     * each sized to the quarter-width cell and set visible, and the share row is bound from the
     * profile through bindUserShareData.
     */
    public static void showUserDialog(Activity activity, User u, CigarApi3.IntOrObjectCallback callback) {
        if (u == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_share_dialog);

        window.findViewById(R.id.bar).setVisibility(View.VISIBLE);
        window.findViewById(R.id.bar_div).setVisibility(View.VISIBLE);

        final GridLayout bar = (GridLayout) window.findViewById(R.id.bar);
        TextView btnFav = (TextView) window.findViewById(R.id.btn_collect);
        TextView btnReport = (TextView) window.findViewById(R.id.btn_report);
        TextView btnDelete = (TextView) window.findViewById(R.id.btn_delete);
        TextView btnBlacklist = (TextView) window.findViewById(R.id.btn_blacklist);
        TextView btnNotView = (TextView) window.findViewById(R.id.btn_not_view);
        TextView btnDownload = (TextView) window.findViewById(R.id.btn_download);

        bar.removeView(btnDelete);
        bar.removeView(btnFav);
        bar.removeView(btnDownload);

        int width = ((DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 20)) / 4);
        btnReport.getLayoutParams().width = width;
        btnReport.setVisibility(View.VISIBLE);

        btnBlacklist.getLayoutParams().width = width;
        btnBlacklist.setVisibility(View.VISIBLE);

        btnNotView.getLayoutParams().width = width;
        btnNotView.setVisibility(View.VISIBLE);

        final BaseApplication app = (BaseApplication) activity.getApplication();
        final User user = u;

        // Both toggle icons reflect the state when the sheet opens; 1 selects the highlighted
        // icon, anything else the plain one.
        if (user.getIsNeglect() == 1) {
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_notview_cur);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnNotView.setCompoundDrawables(null, favIcon, null, null);
        } else {
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_notview);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnNotView.setCompoundDrawables(null, favIcon, null, null);
        }

        if (user.getIsBlack() == 1) {
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_blacklist_cur);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnBlacklist.setCompoundDrawables(null, favIcon, null, null);
        } else {
            Drawable favIcon = activity.getResources().getDrawable(R.drawable.share_blacklist);
            favIcon.setBounds(0, 0, favIcon.getMinimumWidth(), favIcon.getMinimumHeight());
            btnBlacklist.setCompoundDrawables(null, favIcon, null, null);
        }

        bindUserShareData(window, activity, user);

        btnBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (app.isLogin()) {
                    if (user != null) {
                        // Values of 0 or below mean the user is not yet blacklisted, so the
                        // request adds; any positive value removes. For example, isBlack 1 gives
                        // adding false, and on success the flag becomes 0. The local flag changes
                        // only on success, so the next sheet opened for this user shows the new
                        // state.
                        final boolean adding = user.getIsBlack() <= 0;

                        CigarApi3.UserRelationApi.blacklistUser(activity, user.getId(), adding, new CigarApi3.MessageCallback() {
                            @Override
                            public void error(String msg) {
                                try {
                                    // The server's message is shown as it arrives; any exception
                                    // while showing it is swallowed.
                                    new TipDialog(activity).showMessage(R.drawable.ic_alert_white, msg, true);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void success(String msg) {
                                try {
                                    new TipDialog(activity).showWithIcon(R.drawable.ic_success_white, adding ? R.string.add_black_success : R.string.del_black_success, true);
                                    user.setIsBlack(adding ? 1 : 0);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else {
                    LoginHelper.openLogin(activity);
                }
            }
        });

        btnNotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (app.isLogin()) {
                    if (user != null) {
                        // Same toggle rule for hiding: getIsNeglect 0 or below adds, above 0
                        // removes, and the flag is written back only on success.
                        final boolean adding = user.getIsNeglect() <= 0;

                        CigarApi3.UserRelationApi.setNeglectUser(activity, user.getId(), adding, new CigarApi3.MessageCallback() {
                            @Override
                            public void error(String msg) {
                                try {
                                    new TipDialog(activity).showMessage(R.drawable.ic_alert_white, msg, true);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void success(String msg) {
                                try {
                                    new TipDialog(activity).showWithIcon(R.drawable.ic_success_white, adding ? R.string.add_notsee_success : R.string.del_notsee_success, true);
                                    user.setIsNeglect(adding ? 1 : 0);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } else {
                    LoginHelper.openLogin(activity);
                }
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.isLogin()) {
                    // Passes the user's id under the same "id" extra used for content reports, but
                    // opens ReportUserActivity instead.
                    dialog.dismiss();
                    Intent intent = new Intent(activity, ReportUserActivity.class);
                    intent.putExtra("id", user.getId());
                    activity.startActivity(intent);
                } else {
                    LoginHelper.openLogin(activity);
                }
            }
        });

        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Uses its own layout with just delete and cancel. Delete issues deleteMessage, hands m to
     * callback when one is given, then closes the sheet, with no login or network check first.
     */
    public static void showMsgMoreDialog(Activity activity, NotifyMsg m, CigarApi3.NotifyMsgCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = NetworkUtils.getWindowWidth(activity);
        window.setAttributes(lp);
        window.setContentView(R.layout.vw_msg_more_dialog);

        TextView btnDelete = (TextView) window.findViewById(R.id.delete);
        BaseApplication app = (BaseApplication) activity.getApplication();

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CigarApi3.MessageApi.deleteMessage(activity, m);
                if (callback != null) {
                    callback.onResult(m);
                }
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Logged-out users get the login confirmation instead of the picker. The picker fills the
     * whole window with no slide animation and asks for blur behind it. It closes on a tap on the
     * wrap area or the close button, or after either publish option opens its verify screen.
     */
    public static void showPublishDialog(final Activity activity) {
        BaseApplication app = (BaseApplication) activity.getApplication();
        if (!app.isLogin()) {
            LoginHelper.showLoginConfirmDialog(activity);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The blur flag is OR'ed in so flags already set on the window are kept.
        lp.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(lp);
        window.setContentView(R.layout.view_publish_main_select);

        ViewGroup wrap = (ViewGroup) window.findViewById(R.id.publish_wrap);
        View close = window.findViewById(R.id.publish_close);

        View post = window.findViewById(R.id.publish_post);

        View cigar = window.findViewById(R.id.publish_cigar);

        TextView day = (TextView) window.findViewById(R.id.publish_day);
        TextView day_cn = (TextView) window.findViewById(R.id.publish_day_cn);
        TextView year = (TextView) window.findViewById(R.id.publish_year);

        wrap.setVisibility(View.VISIBLE);
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before the dismiss; the two options differ only in the
                // argument passed to openPublishVerify.
                ActivityNavigator.openPublishVerify(activity, 1);
                dialog.dismiss();
            }
        });
        cigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPublishVerify(activity, 3);
                dialog.dismiss();
            }
        });

        // The header shows the current date: for the fifth of a month, "dd" gives 05, with the
        // month and year and the weekday name filled in below.
        day.setText(DateTimeUtils.formatWithPattern(new Date().getTime(), "dd"));
        year.setText(DateTimeUtils.formatWithPattern(new Date().getTime(), "MM/yyyy"));
        day_cn.setText(DateTimeUtils.getWeekdayName(new Date()));
    }
}
