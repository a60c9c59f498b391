/*
 * Screen that shows the tabbed news lists. onCreate sets the layout, injects views and click
 * handlers, sets the title text, and places a new NewsTabFragment into the list container. The
 * left title button closes the screen.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class NewsListActivity extends BaseActivity {

    NewsTabFragment newsTabFragment;

    private Context context =this;



    private void addNewsTabFragment() {

        try {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            newsTabFragment = NewsTabFragment.newInstance();
            // replace removes any fragment already in the container. commitAllowingStateLoss
            // commits even after state has been saved, at the cost that this change may be lost on
            // restore.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_news_list_container, newsTabFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {

        }

    }


    private void init() {
        ((TextView) findViewById(R.id.title_title)).setText("资讯");
        addNewsTabFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_list);

        ViewUtils.inject(this);

        init();
    }


    @OnClick(R.id.title_left)
    public void onLeft(View view) {
        finish();
    }


}
