/*
 * Top-level two-page pager holding a bar list for a location and the news tabs, with a two-tab
 * switch and a location picker in the title bar. onCreateView reads city and coordinates from
 * accountManager before initViews, because initFragments passes them to BarTabFragment. Choosing a
 * different city stores it and runs initViews again, which builds new fragments and a new adapter
 * for that location. Page changes go through the handler to selectPage, which restyles the two
 * tabs and updates currentIndex.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.adapter.FragmentAdapter;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTopFragment extends BaseFragment {
    public static final int MSG_PAGE_SELECTED = 11;
    private Context context;
    private BarTabFragment barFragment;
    private NewsTabFragment newsTabFragment;
    private FragmentAdapter adapter;
    @ViewInject(R.id.news_top_viewpager)
    private ViewPager topViewPager;
    /**
     * Index 0 is the bar page and index 1 the news tabs. tabWrap's children follow the same order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    private int currentIndex = 0;
    Handler handler = new Handler() {
        @Override
        public  void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PAGE_SELECTED) {
                selectPage((Integer) msg.obj);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Location the bar page is built with. latitude and longitude change on every pick, but city
     * changes only when the picked city differs.
     */
    String city;

    float latitude;
    float longitude;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_top, container, false);
        ViewUtils.inject(this, rootView);
		context = getActivity();


        // Read before initViews so the title text and BarTabFragment both see the stored location.
        city = accountManager.getCity();
        latitude= (float) accountManager.getLatitude();
        longitude= (float) accountManager.getLongitude();



        initViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static NewsTopFragment newInstance() {
        return new NewsTopFragment();
    }



    private void initViews(View view) {


            // Shows the city, or a fixed placeholder text when none is stored.
            TextView titleLocation = ((TextView) rootView.findViewById(R.id.titlebar_location));

        if (!StringUtils.isEmpty(city)){
            titleLocation.setText(city);
        }else {
            titleLocation.setText("定位");
        }


        // Opens the location picker; its callback updates the stored coordinates and, for a new
        // city, rebuilds the views.
        rootView.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityNavigator.openLocationEdit(context, new LocationEditActivity.OnLocationSelectedListener() {
                        @Override
                        public void onLocationSelected(String city_, float latitude_, float longitude_) {


                            latitude = latitude_;
                            longitude = longitude_;

                            // Rebuild the views only when the selected city changed
                            if (StringUtils.isEmpty(city) || !city.equals(city_)) {
                                city = city_;
                                // Runs the whole setup again: title text, this listener, new
                                // fragments, a new adapter and the tab listeners. When the city is
                                // unchanged, the new coordinates stay in the fields but the
                                // existing bar page is not rebuilt.
                                initViews(rootView);
                            }
                        }
                    });


            }
        });



        initFragments();
        // fragments is already a List of Fragment here, so no raw cast is needed, unlike in the
        // news pagers.
        adapter = new FragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
        topViewPager.setAdapter(adapter);
        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                Message msg = new Message();
                msg.obj = i;
                msg.what = MSG_PAGE_SELECTED;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // currentIndex is not reset on a rebuild, so after a city change the pager reopens on the
        // page last selected.
        topViewPager.setCurrentItem(currentIndex, false);

        // Tab i moves the pager to page i unless it is already selected; styling follows through
        // onPageSelected.
        for (int i = 0; i < tabWrap.getChildCount(); i++) {
            final int position = i;

            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != currentIndex) {
                        topViewPager.setCurrentItem(position);
                    }
                }
            });
        }
    }

    @OnClick(R.id.title_left)
    public void onBackClick(View view) {
    }



    /**
     * Only restyles the tabs. Unlike the news pagers, there is no login check or content load
     * here.
     */
    public void selectPage(int index) {

        try {
            if (currentIndex == index) {
                return;
            }

            updateTabStyle(index);

        } catch (Exception e) {
        }

    }


    private void initFragments() {

        barFragment = BarTabFragment.newInstance(city,latitude,longitude);
        newsTabFragment = NewsTabFragment.newInstance();

        fragments.clear();
        fragments.add(barFragment);
        fragments.add(newsTabFragment);

    }



    /**
     * Expects every tabWrap child to be a TextView. The old tab gets black text on the unchecked
     * background, and the new tab gets white text on black. A failed cast or lookup is dropped,
     * and currentIndex stays as it was.
     */
    private void updateTabStyle(int index) {

        try {
            ((TextView) tabWrap.getChildAt(currentIndex)).setTextColor(this.context.getResources().getColor(R.color.black));
            ((TextView) tabWrap.getChildAt(currentIndex)).setBackground(this.context.getResources().getDrawable(R.drawable.background_titlebar_tab_not_check));
            ((TextView) tabWrap.getChildAt(index)).setTextColor(this.context.getResources().getColor(R.color.white));
            ((TextView) tabWrap.getChildAt(index)).setBackground(this.context.getResources().getDrawable(R.color.black));

            currentIndex = index;
        } catch (Exception e) {
        }

    }
}
