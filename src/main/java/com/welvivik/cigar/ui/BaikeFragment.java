/*
 * Builds an encyclopedia screen whose title checkbox opens a dropdown of four category buttons
 * keyed 0 to 3. A child list fragment for the chosen category fills the container. Choosing a
 * category hides the dropdown, stores the key in selectedType and rebuilds everything through
 * setupDropdown. setupDropdown then swaps in the matching fragment. selectedType also decides
 * which search screen the search button opens. The service button opens a chat only for a
 * logged-in account and otherwise asks the user to log in.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.HashMap;
import java.util.Map;

public class BaikeFragment extends BaseFragment {

    private View rootView;

    @ViewInject(R.id.title_title_select)
    private CheckBox titleSelect;

    private Context context;
    private BaseListFragment currentFragment;

    @ViewInject(R.id.drop_select_wrap)
    private RadioGroup dropSelectWrap;
    private int selectedType = 0;

    public static BaikeFragment newInstance() {
        BaikeFragment newFragment = new BaikeFragment();
        return newFragment;
    }

    @OnClick(R.id.title_search)
    public void onActionClick(View view) {
        // Category 0 opens the second search type; every other category opens the first.
        if (selectedType == 0) {
            ActivityNavigator.openSearchType2(this.context);
        } else {
            ActivityNavigator.openSearchType1(this.context);
        }
    }

    @OnClick(R.id.title_customer)
    public void onServiceClick(View view) {
        if (accountManager.isLogin()) {
            // Passes a fixed user id, display name and avatar address for the chat screen.
            ActivityNavigator.openChatWithUser(context, 888, "客服", "http://data.shop-service.example//images/avatar.png");
        } else {
            LoginHelper.showLoginConfirmDialog(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baike, container, false);
        ViewUtils.inject(this, rootView);
        context = this.getActivity();
        setupDropdown();
        return rootView;
    }

    /**
     * Runs on view creation and on refresh, rebuilding the whole dropdown each time. It then
     * reattaches both listeners and loads the fragment for selectedType.
     */
    public void setupDropdown() {

        // On a rebuild the previous call's checkbox listener is still attached. If the box was
        // checked, unchecking it here hides the dropdown.
        titleSelect.setChecked(false);

        // Integer keys 0 to 3 in a default-sized HashMap fall in buckets equal to their values.
        // The loop therefore visits them in key order.
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "百科");
        map.put(1, "古巴");
        map.put(2, "非古");
        map.put(3, "中国");

        LayoutInflater inflater = LayoutInflater.from(context);
        RadioGroup view = null;

        // Drops the buttons from the previous build so they are not duplicated.
        dropSelectWrap.removeAllViews();
        for (Integer key : map.keySet()) {
            view = (RadioGroup) inflater.inflate(R.layout.item_titlebar_drop_ex, null);
            RadioButton item = (RadioButton) view.getChildAt(0);
            item.setText(map.get(key));
            // The key stored as the tag is read back in the group listener to turn a checked
            // button into a category.
            item.setTag(key);
            // The Integer key is unboxed, so this compares values; e.g. key 2 matches selectedType
            // 2.
            if (key == this.selectedType) {
                item.setChecked(true);
                item.setTypeface(Typeface.DEFAULT_BOLD);
                titleSelect.setText(map.get(key));
            }
            view.removeView(item);
            dropSelectWrap.addView(item);

        }

        // Hides the dropdown, then finds the child whose id equals the checked id. It reads that
        // child's tag into selectedType and rebuilds.
        dropSelectWrap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                dropSelectWrap.setVisibility(View.GONE);
                for (int k = 0; k < radioGroup.getChildCount(); k++) {
                    if (radioGroup.getChildAt(k).getId() == id) {
                        selectedType = (Integer) radioGroup.getChildAt(k).getTag();
                        setupDropdown();
                    }
                }
            }

        });

        // The checkbox state alone drives dropdown visibility: checked shows it, unchecked hides
        // it.
        titleSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dropSelectWrap.setVisibility(View.VISIBLE);
                } else {
                    dropSelectWrap.setVisibility(View.GONE);
                }
            }
        });

        // Called last, after selectedType and the title text reflect the current choice.
        loadCategoryFragment();

    }

    /**
     * Maps 0 to the brand rank fragment, and 1 to 3 to brand lists with their type constants.
     * replace swaps the result into the container. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state. Any exception is swallowed.
     */
    private void loadCategoryFragment() {
        try {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            switch (this.selectedType) {
                case 0:
                    currentFragment = CigarBrandRankFragment.create(CigarBrandRankFragment.class);
                    break;
                case 1:
                    currentFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class, "TYPE_GUBA");
                    break;
                case 2:
                    currentFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class, "TYPE_FEIGU");
                    break;
                case 3:
                    currentFragment = CigarBrandListFragment.createByType(CigarBrandListFragment.class, "TYPE_ZHONGUO");
                    break;
            }
            fm.beginTransaction().replace(R.id.fragment_baike_list_container, currentFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /********************************
     * fragment回调方法
     *********************************/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the dropdown and reloads the current category's fragment, swallowing any exception.
     */
    public void refresh() {
        try {
            setupDropdown();
        } catch (Exception e) {
        }
    }
}
