/*
 * An ArrayAdapter that turns a list of Article objects into feed rows, each with the author avatar
 * and name, the title and body, the date, share/comment/like counters, a video thumbnail or image
 * block, an optional cigar card and an optional day header. Each constructor registers two
 * broadcast receivers on the hosting BaseActivity and unregisters them when that activity
 * finishes. The receivers edit the shared articles list in place, changing flags or removing
 * entries, and then call notifyDataSetChanged so getView redraws the rows. getView reuses inflated
 * rows through a ViewHolder stored as the view tag, so every bind must set each visibility, size
 * and listener again.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.Video;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.CigarInfoUtils;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ListArticleNewAdapter extends ArrayAdapter<Article> {
    /**
     * Held as BaseActivity because the constructors need addOnFinishLitener; passing any other
     * Activity makes the constructor's cast throw ClassCastException.
     */
    private BaseActivity activity;
    /**
     * The same list object the constructors pass to ArrayAdapter, so removals made by the
     * receivers change what the adapter reports as its count.
     */
    public List<Article> articles = new ArrayList<Article>();
    private LayoutInflater inflater;
    /**
     * Passed to SpanUtils when building the title and body text; it stays "" for the two-argument
     * constructor.
     */
    private String keyword = "";
    /**
     * When true, getView shows a day label above the first article of each day.
     */
    private boolean showDateHeader = false;
    /**
     * Created by registerReceivers and read by the finish listener, which unregisters it; a second
     * call to registerReceivers would replace the reference.
     */
    AriticleReceiver articleReceiver;
    UserReceiver userReceiver;
    boolean enabled = false;

    /**
     * Registers this adapter's receivers right away, so each adapter instance adds its own pair to
     * the activity. Their removal is tied to the activity finishing, not to the adapter being
     * dropped.
     */
    public ListArticleNewAdapter(List<Article> objects, Activity activity) {
        super(activity, 0, objects);
        this.articles = objects;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);

        registerReceivers(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // unregisterReceiver throws when a receiver is not registered, and the catch keeps
                // that from escaping the finish callback.
                try {
                    if (articleReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(articleReceiver);
                    }
                    if (userReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Same setup as the first constructor, but stores a keyword for the text spans; a null keyword
     * is stored as is.
     */
    public ListArticleNewAdapter(List<Article> objects, Activity activity, String keyword) {
        super(activity, 0, objects);
        this.articles = objects;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.keyword = keyword;

        registerReceivers(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (articleReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(articleReceiver);
                    }
                    if (userReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }



    /**
     * Same setup again, and also turns the per-day headers on or off.
     */
    public ListArticleNewAdapter(List<Article> objects, Activity activity, String keyword, boolean showDateHeader) {
        super(activity, 0, objects);
        this.articles = objects;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.keyword = keyword;
        this.showDateHeader = showDateHeader;

        registerReceivers(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (articleReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(articleReceiver);
                    }
                    if (userReceiver != null) {
                        ListArticleNewAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Listens for two app-defined actions, one for article state changes and one for user follow
     * changes. On API 33 (TIRAMISU) and newer, RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps out; older versions register without that flag.
     */
    private void registerReceivers(Activity activity) {

        articleReceiver = new AriticleReceiver();
        IntentFilter intent = new IntentFilter(
                "com.welvivik.cigar.articleStateChange.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(articleReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(articleReceiver, intent);
        }

        userReceiver = new UserReceiver();
        intent = new IntentFilter(
                "com.welvivik.cigar.userFollow.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(userReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(userReceiver, intent);
        }
    }

    /**
     * Binds one row. It either inflates a new row and caches its child views in a ViewHolder, or
     * reuses the holder from a recycled row. Then it fills text, counters, listeners and the media
     * block from the article at that position. Because rows are recycled, each branch below sets
     * visibility and size explicitly instead of relying on the previous state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View item = convertView;
        final Article article = articles.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params on the XML root are not applied
            // to the row.
            item = inflater.inflate(R.layout.item_list_article_new, null);

            holder.author = (TextView) item
                    .findViewById(R.id.author);
            holder.avatar = (CircleImageView) item.findViewById(R.id.avatar);
            holder.content = (FixTouchConsumeTextView) item.findViewById(R.id.content);
            holder.title = (FixTouchConsumeTextView) item.findViewById(R.id.title);
            holder.img = (ImageView) item.findViewById(R.id.img);
            holder.longImgWrap = (ViewGroup) item.findViewById(R.id.long_img_wrap);
            holder.longImgTip = (TextView) item.findViewById(R.id.long_img_tip);
            holder.imgList = (RecyclerView) item.findViewById(R.id.img_list);
            holder.date = (TextView) item.findViewById(R.id.date);

            holder.share = (TextView) item.findViewById(R.id.share);
            holder.comment = (TextView) item.findViewById(R.id.comment);
            holder.like = (TextView) item.findViewById(R.id.like);
            holder.more = (ImageButton) item.findViewById(R.id.more);

            holder.flagWrap = (ViewGroup) item.findViewById(R.id.v_flag_wrap);

            //Video
            holder.videoWrap = (View) item.findViewById(R.id.video_wrap);
            holder.videoPic = (ImageView) item.findViewById(R.id.video_pic);

            //Cigar
            holder.cigarWrap = (ViewGroup) item.findViewById(R.id.cigar_wrap);
            holder.cigarTitle = (TextView) item.findViewById(R.id.cigar_title);
            holder.cigarRateWrap = (ViewGroup) item.findViewById(R.id.cigar_rate_wrap);
            holder.cigarRateBar = (RatingBar) item.findViewById(R.id.cigar_rate_bar);
            holder.cigarRateScore = (TextView) item.findViewById(R.id.cigar_rate_score);
            holder.cigarRateCheck = (CheckBox) item.findViewById(R.id.cigar_rate_check);
            holder.cigarCommentCount = (TextView) item.findViewById(R.id.cigar_comment_count);
            holder.cigarImgView = (CircleImageView) item.findViewById(R.id.cigar_img);

            holder.itemSetTitle = (TextView) item.findViewById(R.id.item_set_title);

            // Storing the holder lets later calls with a recycled convertView skip the
            // findViewById lookups.
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }
        Glide.with(activity).load(article.getAvatar())
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .crossFade()
                .centerCrop()
                .into(holder.avatar);

        // Listeners are set again on every bind so the closures capture this row's article and not
        // one bound earlier to the same recycled view.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberPosts(activity, article.getUid(), article.getNickname());
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both result callbacks are empty, so the dialog's outcome does not change this
                // row directly.
                ShareDialog.showFavoriteDialog(activity, article, new CigarApi3.IntOrObjectCallback() {
                    @Override
                    public void onResult(int id) {

                    }

                    @Override
                    public void onResult(BaseObject obj) {

                    }
                });
            }
        });

        holder.author.setText(article.getNickname());
        // Body text is shown only when it is non-null and non-empty; otherwise the view is hidden
        // so a recycled row does not keep old text.
        if (!TextUtils.isEmpty(article.getContent_body())) {
            holder.content.setText(SpanUtils.buildSingleMentionText(activity, article.getContent_body(), keyword, holder.content.getTextSize()));
            holder.content
                    .setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            AppUtils.showView(holder.content);
        } else {
            AppUtils.hideView(holder.content);
        }
        if (!TextUtils.isEmpty(article.getTitle())) {
            holder.title.setText(SpanUtils.buildSingleMentionText(activity, article.getTitle(), keyword, holder.title.getTextSize()));
            holder.title
                    .setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            AppUtils.showView(holder.title);
        } else {
            AppUtils.hideView(holder.title);
        }

        holder.date.setText(DateTimeUtils.formatTimestamp(activity, article.getPosttime()));
        // Each counter shows its number when it is above zero and falls back to a text label at
        // zero or below, e.g. 0 shares shows "转发" and 12 shows "12".
        holder.share.setText(article.getSharetimes() > 0 ? String.valueOf(article.getSharetimes()) : "转发");
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.showFavoriteDialog(activity, article, new CigarApi3.IntOrObjectCallback() {
                    @Override
                    public void onResult(int id) {

                    }

                    @Override
                    public void onResult(BaseObject obj) {

                    }
                });
            }
        });

        holder.comment.setText(article.getReptimes() > 0 ? String.valueOf(article.getReptimes()) : "评论");
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPostDetail(activity, article.getId(), -1);
            }
        });
        holder.like.setText(article.getPraisetimes() > 0 ? String.valueOf(article.getPraisetimes()) : "赞");
        // A positive isPraise picks the filled like icon; 0 or a negative value picks the outline
        // icon.
        Drawable drawableLike = activity.getResources().getDrawable(article.getIsPraise() > 0 ? R.drawable.ic_like_new_checked : R.drawable.detail_bar_like);
        drawableLike.setBounds(0, 0, drawableLike.getMinimumWidth(), drawableLike.getMinimumHeight());//一定要这步,设置图片的范围大小
        holder.like.setCompoundDrawables(drawableLike, null, null, null);
        holder.like.setCompoundDrawablePadding(DisplayUtils.dpToPx(activity, 7));
        // Liking requires a login and a network connection; otherwise it shows a login screen or a
        // failure tip. The praise callbacks are empty, so a new count or icon appears only after
        // the article data changes and the row is bound again, for example after the type 2
        // broadcast that AriticleReceiver handles.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log("holder.likes click");
                if(((BaseApplication) activity.getApplicationContext()).isLogin()) {
                    if (AppUtils.isNetworkConnected(activity)) {
                        CigarApi3.ContentApi.togglePraise(activity, article, new CigarApi3.MessageCallback() {
                            @Override
                            public void success(final String message) {}

                            @Override
                            public void error(final String message) {}
                        });
                    } else {
                        new TipDialog(activity)
                                .showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                    }
                }else{
                    LoginHelper.openLogin(activity);
                }
            }
        });

        // The user level badges are drawn only when the article carries relation data.
        Relation relation = article.getUserData();
        if (relation != null) {
            VipHelper.showUserLevel(activity, relation, holder.flagWrap);
        }

        //Video: square of half the usable screen width
        Video video = article.getVideo();
        // The width is the screen width minus 24 dp, halved and used for both sides. For example,
        // a 1080 px screen at density 3 gives (1080 - 72) / 2 = 504 px square.
        if (video != null) {
            holder.imgList.setVisibility(View.GONE);
            holder.videoWrap.setVisibility(View.VISIBLE);
            int screenWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 24);
            holder.videoWrap.getLayoutParams().width = holder.videoWrap.getLayoutParams().height = screenWidth / 2;
            Glide.with(activity).load(article.getVideo().getLitpic()).centerCrop().into(holder.videoPic);
        } else {
            holder.imgList.setVisibility(View.VISIBLE);
            holder.videoWrap.setVisibility(View.GONE);
        }

        // getImgdatalist must not return null here, or this line throws before any media is laid
        // out.
        final int imgSize = article.getImgdatalist().size();
        // With two or more images, a grid RecyclerView shows them and the single-image wrapper is
        // hidden.
        if (imgSize > 1) {//多图
            try {
                holder.imgList.setVisibility(View.VISIBLE);
                holder.longImgWrap.setVisibility(View.GONE);


                final ArrayList<String> mPics = new ArrayList<String>();
                for (ImageDataList img : article.getImgdatalist()) {
                    mPics.add(img.getFilepath());
                }

                holder.imgList.setVisibility(View.VISIBLE);
                holder.imgList.setHasFixedSize(true);
                holder.imgList.setNestedScrollingEnabled(false);

                // The grid is the screen width minus 30 dp. Two or four images use 2 columns at
                // two thirds of that width; every other count uses 3 columns. For example, 1080 -
                // 90 = 990 px, and for 4 images the width is 990 / 3 * 2 = 660 px with integer
                // division.
                int screenWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 30);
                holder.imgList.getLayoutParams().width = screenWidth;
                int spans = 3;
                if (imgSize == 1) {
                    spans = 1;
                } else if (imgSize == 2 || imgSize == 4) {
                    spans = 2;
                    holder.imgList.getLayoutParams().width = screenWidth / 3 * 2;
                }
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spans);
                holder.imgList.setLayoutManager(gridLayoutManager);
                ListNewsPicListAdapter myAdapter;
                // A recycled row already has a grid adapter, so its picture list is replaced and
                // refreshed instead of creating a new adapter.
                if (holder.imgList.getAdapter() == null) {
                    myAdapter = new ListNewsPicListAdapter(activity, mPics);
                    holder.imgList.setAdapter(myAdapter);
                } else {
                    myAdapter = (ListNewsPicListAdapter) holder.imgList.getAdapter();
                    myAdapter.setPics(mPics);
                    myAdapter.notifyDataSetChanged();
                }
                // Set on every bind so a tap opens the gallery for this row's images, starting at
                // the tapped index, with each Photo carrying the stored width and height.
                myAdapter.setItemClickListener(new ListNewsPicListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int poi) {
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        for (ImageDataList img : article.getImgdatalist()) {
                            Photo p = new Photo();
                            p.setUrl(img.getFilepath());
                            p.setWidth(img.getImgwidth());
                            p.setHeight(img.getImgheight());
                            photos.add(p);
                        }
                        ActivityNavigator.openGallery(activity, photos, poi);
                    }
                });
            }catch (Exception e){}
        } else{
            // With exactly one image, the grid is hidden and the single-image wrapper is used.
            if(imgSize>0){//单图
                holder.imgList.setVisibility(View.GONE);
                holder.longImgWrap.setVisibility(View.VISIBLE);

                // Emptying the recycled grid adapter stops it from holding the previous article's
                // pictures while hidden.
                if(holder.imgList.getAdapter()!=null){
                    ((ListNewsPicListAdapter) holder.imgList.getAdapter()).getPics().clear();
                    holder.imgList.getAdapter().notifyDataSetChanged();
                }

                final ImageDataList imgData = article.getImgdatalist().get(0);
                float imgScale = 1;
                if(imgData.getImgwidth() > 0 && imgData.getImgheight() > 0){
                    // Ratio is width over height. It stays 1 when the width or height is unknown
                    // (0), so the image is drawn as a square, e.g. 720x720 on a 1080 px screen.
                    imgScale = (float) imgData.getImgwidth()/imgData.getImgheight();
                }
                //2/3 of the screen width
                float maxWidth = DisplayUtils.getScreenWidth(activity) * 0.6666667f;

                float imgHeight = maxWidth;
                float imgWidth = maxWidth;
                // Wide or square images cap the width at the smaller of the real width and
                // maxWidth, then derive the height; tall ones cap the height, then derive the
                // width. For example, 1600x900 gives scale 1.78, width 720 and height 405; 400x300
                // keeps 400 wide and 300 high; 600x1800 gives height 720 and width 240.
                if(imgScale >= 1){
                    if(imgData.getImgwidth() > 0 && imgData.getImgwidth() < imgWidth){
                        imgWidth = imgData.getImgwidth();
                    }
                    imgHeight = imgWidth / imgScale;
                }else{
                    if(imgData.getImgheight() > 0 && imgData.getImgheight() < imgHeight){
                        imgHeight = imgData.getImgheight();
                    }
                    imgWidth = imgHeight * imgScale;
                }
                holder.img.getLayoutParams().height = (int) imgHeight;
                holder.img.getLayoutParams().width = (int) imgWidth;
                // Images more than three times taller than wide count as long. For example,
                // 500x2000 has scale 0.25, height 720 and width 180, and becomes a 720x540 (4:3
                // tall) box cropped from the top with the long-image tip shown. 600x1800 has scale
                // 0.3333, which is not below 0.333, so it is not long.
                final boolean isLongPic = imgScale < 0.333;
                if (isLongPic) {
                    holder.longImgWrap.getLayoutParams().height = (int) imgHeight;
                    holder.longImgWrap.getLayoutParams().width = (int) (imgHeight * 0.75f);
                    holder.img.getLayoutParams().height = holder.longImgWrap.getLayoutParams().height;
                    holder.img.getLayoutParams().width = holder.longImgWrap.getLayoutParams().width;
                    holder.longImgTip.setVisibility(View.VISIBLE);

                    CropTransformation crop = new CropTransformation(activity, holder.img.getLayoutParams().width, holder.img.getLayoutParams().height, CropTransformation.CropType.TOP);
                    RoundedCornersTransformation rounded = new RoundedCornersTransformation(activity, DisplayUtils.dpToPx(activity, 2), 0);

                    Glide.with(activity).load(imgData.getFilepath())
                            .bitmapTransform(crop, rounded)
                            .placeholder(R.drawable.pic_load_round_default)
                            .into(holder.img);
                } else {
                    // Normal images get a wrapper exactly the image's size, and the tip is hidden
                    // because a recycled row may have shown it.
                    holder.img.getLayoutParams().height = (int) imgHeight;
                    holder.img.getLayoutParams().width = (int) imgWidth;
                    holder.longImgWrap.getLayoutParams().height = (int) imgHeight;
                    holder.longImgWrap.getLayoutParams().width = (int) imgWidth;
                    holder.longImgTip.setVisibility(View.GONE);

                    RoundedCornersTransformation rounded = new RoundedCornersTransformation(activity, DisplayUtils.dpToPx(activity, 2), 0);

                    Glide.with(activity).load(imgData.getFilepath())
                            .bitmapTransform(rounded)
                            .placeholder(R.drawable.pic_load_round_default)
                            .into(holder.img);
                }
                // Copied into a final local so the click listener can read it; scales below 0.333
                // open the long-picture gallery, all others open the normal gallery at the first
                // photo.
                final float finalImgScale = imgScale;
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        for (ImageDataList img : article.getImgdatalist()) {
                            Photo p = new Photo();
                            p.setUrl(img.getFilepath());
                            p.setWidth(img.getImgwidth());
                            p.setHeight(img.getImgheight());
                            photos.add(p);
                        }
                        if (finalImgScale < 0.333f) {
                            ActivityNavigator.openLongPicGallery(activity, photos, 0);
                        } else {
                            ActivityNavigator.openGallery(activity, photos, 0);
                        }
                    }
                });
            }
            else{
                // Without images, both image containers are hidden.
                holder.imgList.setVisibility(View.GONE);
                holder.longImgWrap.setVisibility(View.GONE);
            }
            // This applies to every path with fewer than two images, so it overrides the visible
            // state the no-video branch gave the grid.
            holder.imgList.setVisibility(View.GONE);
        }

        // The cigar card is shown only when the article links a cigar; otherwise it is hidden so a
        // recycled row drops the old card.
        if (article.getCigar() != null) {
            final Cigar cigar = article.getCigar();
            holder.cigarWrap.setVisibility(View.VISIBLE);

            holder.cigarTitle.setText(cigar.getTitle());
            Glide.with(activity).load(cigar.getLitpic()).into(holder.cigarImgView);
            // The rating bar uses a 0-50 scale in tenths of the score, e.g. a score of 4.3 becomes
            // progress 43. A score of 0 or less hides the bar, the score text and the check box.
            if (cigar.getScoreTotal() > 0) {
                holder.cigarRateBar.setVisibility(View.VISIBLE);
                holder.cigarRateScore.setVisibility(View.VISIBLE);
                holder.cigarRateCheck.setVisibility(View.VISIBLE);
                holder.cigarRateBar.setMax(50);
                holder.cigarRateBar.setProgress((int) (cigar.getScoreTotal() * 10));
                holder.cigarRateScore.setText(cigar.getScoreTotal() + "");
            }else {
                holder.cigarRateBar.setVisibility(View.GONE);
                holder.cigarRateScore.setVisibility(View.GONE);
                holder.cigarRateCheck.setVisibility(View.GONE);
            }
            // Shows the comment count with a suffix when it is positive, and clears the text
            // otherwise so recycled rows do not keep an old count.
            if (cigar.getReptimes() > 0) {
                holder.cigarCommentCount.setText(cigar.getReptimes() + "评论");
            } else {
                holder.cigarCommentCount.setText("");
            }
            holder.cigarWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openCigarDetailById(activity, cigar.getId());
                }
            });
            // Tapping the rating area shows a bubble anchored to that area; tapping anywhere else
            // in the card opens the cigar detail.
            holder.cigarRateWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CigarInfoUtils.showCigarBubble(activity, cigar, holder.cigarRateWrap);
                }
            });
        } else {
            holder.cigarWrap.setVisibility(View.GONE);
        }

        // Tapping the row opens the post detail by id, while the comment button uses
        // openPostDetail with -1 as its second argument.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPostDetailById(activity, article.getId());
            }
        });

        // The header is shown for the first article overall and for any article whose day label
        // differs from the previous article's label. For example, three articles from the same day
        // get one header, above the first. The position comes from indexOf on the list, not from
        // the position parameter.
        if (showDateHeader) {
            int position2 = articles.indexOf(article);
            if (position2 != 0 && DateTimeUtils.formatDayLabel(article.getDate()).equals(DateTimeUtils.formatDayLabel(articles.get(position2 - 1).getDate()))) {
                holder.itemSetTitle.setVisibility(View.GONE);
            } else {
                holder.itemSetTitle.setVisibility(View.VISIBLE);
                holder.itemSetTitle.setText(DateTimeUtils.formatDayLabel(article.getDate()));
            }
        } else {
            holder.itemSetTitle.setVisibility(View.GONE);
        }

        return item;
    }

    /**
     * Reacts to user follow broadcasts. Type 2 copies the flag into isFocus on every article by
     * that user, and type 1 removes all of that user's articles. getInt returns 0 for missing
     * keys, so a broadcast without a user id or type is ignored, and so is an empty list.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle nBundle = intent.getExtras();
            int userid = nBundle.getInt("userIdExtra");
            int flag = nBundle.getInt("userFlagExtra");
            int type = nBundle.getInt("userTypeExtra");

            if (userid == 0 || type == 0 || articles.size() <= 0) {
                return;
            }

            // Matches are collected first and removed after the loop, because removing from the
            // list inside the for-each would throw ConcurrentModificationException.
            List<Article> removedObj = new ArrayList<Article>();
            for (Article article : articles) {
                if (article.getUid() == userid) {
                    switch (type) {
                        case 2:
                            article.setIsFocus(flag);
                            break;
                        case 1:
                            removedObj.add(article);
                            break;
                    }
                }
            }
            articles.removeAll(removedObj);
            // Redraws all rows so the changed flags or removals appear.
            ListArticleNewAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Reacts to article state broadcasts carrying a BaseObject, matched to articles by id. Type 1
     * copies the favorite flag, type 2 copies the praise flag and praise count, and type -1
     * removes the article. A missing object, a type of 0 or an empty list is ignored.
     */
    protected class AriticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle nBundle = intent.getExtras();
            BaseObject obj = (BaseObject) nBundle.get("articleStateChangeExtra");
            int type = nBundle.getInt("articleStateChangeExtraType");

            if (obj == null || type == 0 || articles.size() <= 0) {
                return;
            }

            // Removals are gathered and applied after the loop for the same reason as in
            // UserReceiver.
            List<Article> removedObj = new ArrayList<Article>();
            for (Article article : articles) {
                if (article.getId() == obj.getId()) {
                    switch (type) {
                        case 1:
                            article.setIsFav(obj.getIsFav());
                            break;
                        case 2:
                            AppUtils.log("BROADCAST_ARTICLE_EXTRA_TYPE_ZAN");
                            article.setIsPraise(obj.getIsPraise());
                            article.setPraisetimes(obj.getPraisetimes());
                            break;
                        case -1:
                            if (article.getId() == obj.getId()) {
                                removedObj.add(article);
                            }
                            break;
                    }
                }
            }
            articles.removeAll(removedObj);
            // Redraws the rows so changes to like counts, icons and removed posts appear.
            ListArticleNewAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's child views so a recycled row can be bound again without looking up each
     * view by id.
     */
    class ViewHolder {
        TextView author;
        CircleImageView avatar;
        ViewGroup flagWrap;
        FixTouchConsumeTextView content;
        FixTouchConsumeTextView title;
        ImageView img;
        ViewGroup longImgWrap;
        TextView longImgTip;
        RecyclerView imgList;
        TextView date;
        TextView share;
        TextView comment;
        TextView like;
        ImageButton more;

        View videoWrap;
        ImageView videoPic;

        ViewGroup cigarWrap;
        TextView cigarTitle;
        ViewGroup cigarRateWrap;
        RatingBar cigarRateBar;
        TextView cigarRateScore;
        CheckBox cigarRateCheck;
        TextView cigarCommentCount;
        CircleImageView cigarImgView;

        TextView itemSetTitle;
    }
}
