/*
 * Shows a member's home screen as three stacked frame containers, for posts, cigars and cigar
 * ratings, with one made visible at a time. onCreate reads the member id, nickname, source and
 * starting section from the intent. init then shows the requested section and creates the other
 * two fragments up front. Each fragment reports tab changes through its listener to
 * dispatchFragmentEvent, which switches container visibility and hands the scroll position to the
 * target fragment. Each fragment is built at most once, because its add method returns early when
 * the field is already set.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzl.ciger.R;

public class MemberHomeNewActivity extends BaseActivity {

    /**
     * Intent extra key whose value is handed unchanged to every fragment as sourceFrom.
     */
    public static final String EXTAR_FROM = "from";
    public static final String FROM_MESSAGE = "fromMessage";

    String sourceFrom;
    MemberHomeNewFrgment postFragment;
    MemberHomeCigarFrgment cigarFragment;
    MemberHomeCigarRateFrgment cigarRateFragment;

    String type;

    /**
     * The add methods cast this to FragmentActivity to reach the support fragment manager.
     */
    private Context context = this;

    @ViewInject(R.id.fragment_post_container)
    private FrameLayout postContainer;

    /**
     * 雪茄
     */
    @ViewInject(R.id.fragment_cigar_container)
    private FrameLayout cigarContainer;

    @ViewInject(R.id.fragment_cigar_rate_container)
    private FrameLayout cigarRateContainer;

    private int memberId;
    private String nickname;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the value is in effect during BaseActivity's setup;
        // ImmersionBar is then initialised here instead.
        iniBar = false;
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_member_home_new);
        // Must run after setContentView so the annotated containers resolve; init depends on them
        // being non-null.
        ViewUtils.inject(this);
        sourceFrom = getIntent().getStringExtra(EXTAR_FROM);
        // Falls back to 0 when the caller passes no id.
        memberId = getIntent().getIntExtra("id", 0);
        nickname = getIntent().getStringExtra("nickname");
        type = getIntent().getStringExtra("type");
        init();
    }

    /**
     * Hides the other two containers, creates the fragment on first use, then scrolls it; the null
     * check covers a creation attempt that threw and was swallowed.
     */
    private void showCigarRate(int currentPosition) {
        postContainer.setVisibility(View.GONE);
        cigarContainer.setVisibility(View.GONE);
        cigarRateContainer.setVisibility(View.VISIBLE);
        addCigarRateFragment();
        if (null != cigarRateFragment) {
            cigarRateFragment.scrollToSection(currentPosition);
        }
    }

    private void showPost(int currentPosition) {
        postContainer.setVisibility(View.VISIBLE);
        cigarContainer.setVisibility(View.GONE);
        cigarRateContainer.setVisibility(View.GONE);
        addPostFragment();
        if (null != postFragment) {
            postFragment.restoreScroll(currentPosition);
        }
    }

    private void showCigar(int currentPosition) {
        postContainer.setVisibility(View.GONE);
        cigarContainer.setVisibility(View.VISIBLE);
        cigarRateContainer.setVisibility(View.GONE);
        addCigarFragment();
        if (null != cigarFragment) {
            cigarFragment.onScrollPosition(currentPosition);
        }
    }

    private void addCigarRateFragment() {
        if (cigarRateFragment == null) {
            try {
                // replace leaves this fragment as the container's only occupant;
                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // was saved.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                cigarRateFragment = (MemberHomeCigarRateFrgment) MemberHomeCigarRateFrgment
                        .newInstance(sourceFrom, "typeCigarRate", memberId,nickname);
                cigarRateFragment.setTabChangeListener(new MemberHomeCigarRateFrgment.TabChangeListener() {

                    @Override
                    public void onTabChange(String type, int currrentPosition) {
                        // Routes the fragment's requested section back through the dispatcher, so
                        // any fragment can switch the screen to a sibling section.
                        dispatchFragmentEvent(type, currrentPosition);
                    }
                });
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_cigar_rate_container, cigarRateFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }


    private void addPostFragment() {
        if (postFragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                postFragment = (MemberHomeNewFrgment) MemberHomeNewFrgment
                        .createFragment(sourceFrom, "typePost", memberId,nickname);
                postFragment.setTabListener(new MemberHomeNewFrgment.TabSwitchListener() {

                    @Override
                    public void onTabSelected(String type, int currrentPosition) {
                        dispatchFragmentEvent(type, currrentPosition);
                    }
                });
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_post_container, postFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only "typePost" and "typeCigarRate" are matched explicitly; any other string shows cigars.
     * For example, a callback with ("typeCigar", 3) leads to showCigar(3), which scrolls the cigar
     * fragment to position 3.
     */
    private void dispatchFragmentEvent(String type, int currrentPosition) {
        if (type.equals("typePost")) {
            showPost(currrentPosition);
        } else if (type.equals("typeCigarRate")) {
            showCigarRate(currrentPosition);
        } else {
            showCigar(currrentPosition);
        }
    }

    /**
     * Same pattern as the other add methods: build once with the "typeCigar" tag, wire its
     * listener to the dispatcher and place it in its container.
     */
    private void addCigarFragment() {
        if (cigarFragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                cigarFragment = (MemberHomeCigarFrgment) MemberHomeCigarFrgment
                        .newInstance(sourceFrom, "typeCigar", memberId,nickname);
                cigarFragment.setTabListener(new MemberHomeCigarFrgment.TabListener() {

                    @Override
                    public void onTabChanged(String type, int currrentPosition) {
                        dispatchFragmentEvent(type, currrentPosition);
                    }
                });
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_cigar_container, cigarFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or unrecognised type falls through to the cigar-rate section. For example,
     * "typeCigar" calls showCigar(0) and then builds the post and rate fragments in their hidden
     * containers, so later switches only change visibility and scroll.
     */
    private void init() {
        if (type != null && type.equals("typePost")) {
            showPost(0);
            addCigarFragment();
            addCigarRateFragment();
        } else if (type != null && type.equals("typeCigar")) {
            showCigar(0);
            addPostFragment();
            addCigarRateFragment();
        } else {
            showCigarRate(0);
            addPostFragment();
            addCigarFragment();
        }
    }

}
