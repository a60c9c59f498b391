/*
 * Hosts four topic detail fragments (all, recommend, trade, user) in four stacked FrameLayouts and
 * shows one at a time. onCreate injects the views, reads the topic extra, and fills containers and
 * fragments in the same order, 0 to 3. The fragment slots start out null and loadFragment creates
 * each one on first use. init selects tab 0 and then creates tabs 1 to 3 straight away. Each
 * created fragment gets a listener that calls selectTab, so a fragment can switch the visible
 * container and scroll the target fragment to a child tab.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Topic;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class TopicDetailActivity extends BaseActivity {
    public static final String EXTAR_TOPIC = "extraTopic";
    private Context context = this;
    @ViewInject(R.id.fragment_topic_all_container)
    private FrameLayout allContainer;

    @ViewInject(R.id.fragment_topic_recommend_container)
    private FrameLayout recommendContainer;

    @ViewInject(R.id.fragment_topic_trade_container)
    private FrameLayout tradeContainer;

    @ViewInject(R.id.fragment_topic_user_container)
    private FrameLayout userContainer;

    /**
     * Passed unchanged to each fragment's newInstance together with its tab index.
     */
    private String topicExtra;

    private Topic topic;

    TopicDetailBaseFrgment allFragment;

    TopicDetailBaseFrgment recommendFragment;

    TopicDetailBaseFrgment tradeFragment;

    TopicDetailBaseFrgment userFragment;

    /**
     * containers and fragments are parallel lists: position i in both means the same tab, matching
     * the cases in loadFragment's switch.
     */
    ArrayList<ViewGroup> containers = new ArrayList<ViewGroup>();

    ArrayList<TopicDetailBaseFrgment> fragments = new ArrayList<TopicDetailBaseFrgment>();

    private void init() {
        // Selecting tab 0 creates its fragment first; the three calls below then create the hidden
        // tabs.
        selectTab(0, 0);

        loadFragment(1);
        loadFragment(2);
        loadFragment(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail_new);
        ViewUtils.inject(this);

        topicExtra = this.getIntent().getStringExtra(EXTAR_TOPIC);

        containers.add(allContainer);
        containers.add(recommendContainer);
        containers.add(tradeContainer);
        containers.add(userContainer);

        // The four fields are still null here, so the list holds four null slots. loadFragment
        // fills these slots with fragments.set, and the fields themselves stay null.
        fragments.add(allFragment);
        fragments.add(recommendFragment);
        fragments.add(tradeFragment);
        fragments.add(userFragment);

        init();
    }

    private void selectTab(int index, int childIndex) {
        // Every container is hidden first, then only the one at index is made visible.
        for (int i = 0; i < containers.size(); i++) {
            containers.get(i).setVisibility(View.GONE);
            if (i == index) {
                containers.get(i).setVisibility(View.VISIBLE);
            }
        }
        // Loading comes before scrollToTab so that the target fragment exists. For example, a
        // click reporting (2, 1) shows the trade container and scrolls the trade fragment to its
        // child tab 1.
        loadFragment(index);
        if (fragments.get(index) != null) {
            fragments.get(index).scrollToTab(childIndex);
        }
    }

    private void loadFragment(int index) {
        TopicDetailBaseFrgment topicDetailBaseFrgment = fragments.get(index);
        // The null check makes repeated loads reuse the stored fragment instead of replacing it.
        if (topicDetailBaseFrgment == null) {

            FragmentManager fm = null;
            try {
                // context is this activity, and the cast works only if BaseActivity derives from
                // FragmentActivity; if the cast or creation throws, the catch leaves the slot
                // null.
                fm = ((FragmentActivity) context).getSupportFragmentManager();
                switch (index) {
                    case 0:
                        topicDetailBaseFrgment = (TopicDetailBaseFrgment) TopicDetailAllFrgment.newInstance(topicExtra, index);
                        // commitAllowingStateLoss commits even after the activity's state has been
                        // saved, but that change can be lost if the activity is restored.
                        fm.beginTransaction().replace(R.id.fragment_topic_all_container, topicDetailBaseFrgment).commitAllowingStateLoss();
                        break;
                    case 1:
                        topicDetailBaseFrgment = (TopicDetailBaseFrgment) TopicDetailRecommendFrgment.newInstance(topicExtra, index);
                        fm.beginTransaction().replace(R.id.fragment_topic_recommend_container, topicDetailBaseFrgment).commitAllowingStateLoss();
                        break;
                    case 2:
                        topicDetailBaseFrgment = (TopicDetailBaseFrgment) TopicDetailTradeFrgment.newInstance(topicExtra, index);
                        fm.beginTransaction().replace(R.id.fragment_topic_trade_container, topicDetailBaseFrgment).commitAllowingStateLoss();
                        break;
                    case 3:
                        topicDetailBaseFrgment = (TopicDetailBaseFrgment) TopicDetailUserFrgment.newInstance(topicExtra, index);
                        fm.beginTransaction().replace(R.id.fragment_topic_user_container, topicDetailBaseFrgment).commitAllowingStateLoss();
                        break;
                }
                // The listener calls back into this activity, so any fragment can switch tabs,
                // including to a tab whose fragment is not created yet.
                topicDetailBaseFrgment.setTabClickListener(new TopicDetailBaseFrgment.TabClickListener() {
                    @Override
                    public void onTabClick(int index, int childIndex) {
                        selectTab(index, childIndex);
                    }
                });
                // The slot is stored only after creation succeeds, so a failed attempt is retried
                // on the next loadFragment call for that index.
                fragments.set(index, topicDetailBaseFrgment);
            } catch (Exception e) {
            }
        }
    }
}
