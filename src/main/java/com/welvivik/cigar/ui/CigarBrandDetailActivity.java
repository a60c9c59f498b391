/*
 * Shows one brand's detail page, looked up by the name passed in the "Brand" intent extra.
 * onCreate inflates the layout, binds the annotated view fields through ViewUtils.inject, then
 * calls init, which asks CigarInfoUtils.loadBrandInfo for the brand. The load callback either
 * shows the error text or stores the brand and calls iniView, which fills the title, picture and
 * description and builds the marks and sets lists. The brand field stays null until that callback,
 * so the share button checks it before use.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.adapter.ListCigarMarkWithListAdapter;
import com.welvivik.cigar.adapter.ListCigarSetWithListAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.CigarBrand;
import com.welvivik.cigar.ui.utils.CigarInfoUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.LoadableContainer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

public class CigarBrandDetailActivity extends BaseActivity {

    private String brandName;
    private CigarBrand brand;
    /**
     * The activity itself, used as the Glide and adapter context and cast back to Activity for the
     * loader and the share dialog.
     */
    private Context context = this;

    /**
     * These annotated fields stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.loadableContainer)
    private LoadableContainer container;
    @ViewInject(R.id.pic)
    private CircleImageView pic;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.mark_title)
    private CheckBox markTitle;
    @ViewInject(R.id.mark_count)
    private TextView markCount;
    @ViewInject(R.id.mark_list)
    private RecyclerView markList;
    @ViewInject(R.id.set_list)
    private RecyclerView setList;
    @ViewInject(R.id.mark_gap)
    private View markGap;
    @ViewInject(R.id.mark_title_wrap)
    private View markTitleWrap;

    /**
     * Requires brand to be set, and it is called only from the load callback. The title joins
     * getTitle and getTitle2 with a single space between them.
     */
    private void iniView() {
        title.setText(brand.getTitle()+" "+brand.getTitle2());
        Glide
                .with(context)
                .load(brand.getLitpic())
                .centerCrop()
                .into(pic);
        desc.setText(brand.getContent_body());
        // The mark header, list and gap are shown together only for a non-empty marks list,
        // otherwise all three are hidden; the count reads as the size followed by 个, so 3 marks
        // give "3个".
        if (brand.getMarks() != null && brand.getMarks().size() > 0) {
            markTitleWrap.setVisibility(View.VISIBLE);
            markList.setVisibility(View.VISIBLE);
            markGap.setVisibility(View.VISIBLE);
            markCount.setText(brand.getMarks().size() + "个");
            try {
                // The list is hidden again right after being made visible above, so the mark
                // section starts collapsed until the checkbox is checked.
                markList.setVisibility(View.GONE);
                markList.setHasFixedSize(true);
                // Turning off nested scrolling keeps this inner list from dispatching nested
                // scroll events to its parent.
                markList.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                markList.setLayoutManager(layoutManager);
                ListCigarMarkWithListAdapter adapter = new ListCigarMarkWithListAdapter(context, brand.getMarks());
                markList.setAdapter(adapter);
            } catch (Exception e) { }
            // The checkbox drives the list: checked shows it, unchecked hides it.
            markTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) markList.setVisibility(View.VISIBLE);
                    else markList.setVisibility(View.GONE);
                }
            });
        } else {
            markTitleWrap.setVisibility(View.GONE);
            markList.setVisibility(View.GONE);
            markGap.setVisibility(View.GONE);
        }
        // With no sets this branch is skipped entirely, and the sets list keeps whatever
        // visibility the layout gives it.
        if (brand.getSets() != null && brand.getSets().size() > 0) {
            setList.setVisibility(View.VISIBLE);
            try {
                setList.setHasFixedSize(true);
                setList.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                setList.setLayoutManager(layoutManager);
                ListCigarSetWithListAdapter adapter = new ListCigarSetWithListAdapter(context, brand.getSets());
                setList.setAdapter(adapter);
            } catch (Exception e) { }
        }
    }

    public void init(){
        container.showLoadingView();
        // The cast to Activity holds because context is this activity.
        CigarInfoUtils.loadBrandInfo((Activity) context, gson, brandName, new CigarInfoUtils.BrandLoadCallback() {
            @Override
            public void error(String errorMsg) {
                try {
                    container.showFailed(errorMsg);
                } catch (Exception e) { }
            }

            @Override
            public void onBrandLoaded(CigarBrand loaded) {
                try {
                    container.showLoadingOverlay();
                    // Stored before iniView runs, because iniView reads brand throughout.
                    brand = loaded;
                    iniView();
                } catch (Exception e) {}
            }
        });
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brand != null) ShareDialog.showObjectDialog((Activity) context, brand);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cigar_brand_detail);
        // A missing extra leaves brandName null, and that null is passed to the loader as is.
        brandName = getIntent().getStringExtra("Brand");
        // Injection must follow setContentView so the annotated ids resolve in the inflated
        // layout, and must precede init, which uses container.
        ViewUtils.inject(this);
        container.showLoadingView();
        init();
    }

}
