/*
 * Shows a detail page for one bar, whose id comes from the intent extra "id". init puts the
 * container in its loading state and asks BarLoader for the record. On success the callback stores
 * it in bar and initView fills the views; on failure the message is shown. Tapping the container
 * calls init again to retry. Once filled, the phone row starts a call, the location row opens a
 * map web page from the bar's coordinates, and the content view receives the whole record.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.BarLoader;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.widget.ContentView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class BarDetailActivity extends BaseActivity {

    private LoadableContainer loadableContainer;
    /**
     * The activity is its own context; it is cast back to Activity for the loader and view
     * lookups.
     */
    private Context context = this;
    private Bar bar;
    private int barId;

    /**
     * The retry listener re-enters init, so each retry resets the loading view and issues a fresh
     * load.
     */
    public void init() {
        loadableContainer.showLoadingView();
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                init();
            }
        });

        BarLoader.loadBar((Activity) context, barId, new BarLoader.BarCallback() {
            @Override
            public void onBarLoaded(Bar article) {
                // The callback parameter is the loaded Bar; it is kept so the click listeners can
                // read it later.
                bar = article;
                initView();
            }

            @Override
            public void error(String msg) {
                loadableContainer.showFailed(msg);
            }
        });
    }

    /**
     * A null record shows the unknown-error text and stops before any view is touched. The rating
     * bar has max 50 and progress stars × 10, so 4.5 stars shows as 45 of 50.
     */
    public void initView() {
        loadableContainer.showLoadingOverlay();
        if (bar == null) {
            loadableContainer.showFailed(getResources()
                    .getString(R.string.error_unknown));
            return;
        }
        Activity activity = (Activity) context;
        ImageView imageView = (ImageView) activity
                .findViewById(R.id.pic);

        // The picture is made square at full screen width; e.g. a 1080 px wide screen gives 1080 ×
        // 1080.
        int width = DisplayUtils.getScreenWidth((Activity) context);
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = (int) (width * 1f);
        // Image loading errors are swallowed so the text fields below are still filled.
        try {
            Glide.with(context)
                    .load(bar.getLitpic())
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading_default_big)
                    .crossFade()
                    .into(imageView);
        } catch (Exception e) {
        }
        ((TextView) activity.findViewById(R.id.title)).setText(bar
                .getTitle());
        ((TextView) activity.findViewById(R.id.title2))
                .setText(bar.getTitle2());
        ((RatingBar) activity.findViewById(R.id.item_rate_ratingBar)).setMax(50);
        ((RatingBar) activity.findViewById(R.id.item_rate_ratingBar))
                .setProgress((int) (bar.getStars() * 10));

        ((TextView) activity.findViewById(R.id.bar_phone)).setText(bar
                .getPhone());
        activity.findViewById(R.id.bar_phone_wrap).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials immediately rather than opening the dialer, and on Android it
                // needs the CALL_PHONE permission. The number is read from bar when tapped.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + bar.getPhone()));
                startActivity(intent);
            }
        });
        ((TextView) activity.findViewById(R.id.bar_location))
                .setText(bar.getLocation());
        activity.findViewById(R.id.bar_location_wrap).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the bar's longitude and latitude as query parameters and uses its title as
                // the page title.
                ActivityNavigator.openWebPage(
                        context,
                        "http://data.barguide.example/html/mapview.php?gps_lng="
                                + bar.getGpsLng() + "&gps_lat="
                                + bar.getGpsLat(), bar.getTitle());
            }
        });
        ((TextView) activity.findViewById(R.id.bar_time)).setText("营业时间：" + bar.getTime());
        ((TextView) activity.findViewById(R.id.bar_cost)).setText("人均消费："
                + bar.getAverageCost());
        ((TextView) activity.findViewById(R.id.bar_wine)).setText("威士忌："
                + bar.getWineNo() + "种");
        ((TextView) activity.findViewById(R.id.bar_tail)).setText("鸡尾酒："
                + bar.getTailNo() + "种");
        ((TextView) activity.findViewById(R.id.bar_meal)).setText("餐饮："
                + bar.getMealType());
        ((TextView) activity.findViewById(R.id.bar_smoke)).setText("是否允许吸烟："
                + bar.getSmokeAllow());
        ((ContentView) activity.findViewById(R.id.detail_content))
                .setContent(bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the flag is already in place during the base class's
        // creation.
        super.iniBar = false;
        super.onCreate(savedInstanceState);

        //初始化
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_bar_detail);

        ViewUtils.inject(this);

        // A missing extra yields id 0, which is passed to the loader unchanged.
        barId = this.getIntent().getIntExtra("id", 0);
        // Must be assigned before init, which uses the container at once.
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_back)
    public void onFinish(View view) {
        this.finish();
    }
}
