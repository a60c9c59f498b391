/*
 * Shows one forum post list at a time inside a container, with a title and a hideable panel of
 * type buttons. Picking a type sets the title, builds a new BBSListFragment for that type and
 * swaps it into the container, then hides the panel. onCreateView injects the views and click
 * handlers, stores the activity as context, and loads the TYPE_NEW list by default.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class BBSFragment extends BaseFragment {

    public static BBSFragment newInstance() {
        BBSFragment f = new BBSFragment();
        return f;
    }

    private Context context;
    private View rootView;
    @ViewInject(R.id.tab_wrap)
    private ViewGroup tabWrap;
    @ViewInject(R.id.title_title)
    private TextView titleText;

    /**
     * Holds the fragment most recently created by loadList; each load replaces it.
     */
    private BaseListFragment listFragment;

    @OnClick(2131230868)
    public void onEmptyClick(View v) {

    }

    /**
     * Publishing requires login; without it only the login confirmation dialog appears.
     */
    @OnClick(2131231737)
    public void onPublishClick(View v) {
        if (application.isLogin()) {
            ActivityNavigator.openPublishVerify(context, 1);
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    /**
     * Opens the search screen and collapses the type panel behind it.
     */
    @OnClick(2131230968)
    public void onFilterClick(View v) {
        ActivityNavigator.openSearchType0(context);
        tabWrap.setVisibility(View.GONE);
    }

    @OnClick(2131232076)
    public void onShowTabsClick(View v) {
        tabWrap.setVisibility(View.VISIBLE);
    }

    @OnClick(2131232002)
    public void onHideTabsClick(View v) {
        tabWrap.setVisibility(View.GONE);
    }

    /**
     * Each button maps to one BBSListFragment type; the panel is hidden afterwards even for an id
     * with no case.
     */
    @OnClick({ R.id.btn_hot, R.id.btn_reply, R.id.btn_follow, R.id.btn_new })
    public void onTypeSelected(View v) {
        switch (v.getId()) {
        case R.id.btn_new:
            loadList(BBSListFragment.TYPE_NEW);
            break;
        case R.id.btn_hot:
            loadList(BBSListFragment.TYPE_HOT);
            break;
        case R.id.btn_follow:
            loadList(BBSListFragment.TYPE_FOLLOW);
            break;
        case R.id.btn_reply:
            loadList(BBSListFragment.TYPE_REPLY);
            break;
        default:
            break;
        }
        tabWrap.setVisibility(View.GONE);
    }

    /**
     * The view argument is not used; the default list is TYPE_NEW.
     */
    private void showDefaultList(View view) {
        loadList(BBSListFragment.TYPE_NEW);
    }

    private void loadList(String type) {
        try {
            // The title is set before the fragment is built, so if creation or the commit throws,
            // the new title shows over the old list.
            updateTitle(type);
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            listFragment = (BBSListFragment) BBSListFragment.createFragment(BBSListFragment.class, type);
            // replace removes the previous list from the container. commitAllowingStateLoss lets
            // the commit run even after the activity has saved its state, but that change is then
            // not restored.
            fm.beginTransaction().replace(R.id.fragment_bbs_list_container, listFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    private void updateTitle(String type) {
        // Switching on a null String throws NullPointerException, which loadList's catch absorbs;
        // types with no case, such as TYPE_COLLECT, keep the current title.
        switch (type) {
        case BBSListFragment.TYPE_NEW:
            titleText.setText("威士忌交流");
            break;
        case BBSListFragment.TYPE_HOT:
            titleText.setText("最热帖");
            break;
        case BBSListFragment.TYPE_FOLLOW:
            titleText.setText("关注贴");
            break;
        case BBSListFragment.TYPE_REPLY:
            titleText.setText("回复贴");
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bbs, container, false);
        ViewUtils.inject(this, rootView);

        context = getActivity();

        // Depends on context being assigned just above, since loadList casts it to
        // FragmentActivity.
        showDefaultList(rootView);

        return rootView;
    }

}
