/*
 * Hosts the fans screen: onCreate sets the layout, injects views, then places one MineFansFragment
 * into the fragment_fans_new_container view.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

//粉丝列表
public class MineFansActivity extends BaseActivity {

    /**
     * The activity itself, cast to FragmentActivity to reach the support fragment manager.
     */
    private Context activityContext = this;
    MineFansFragment fragment;

    private void init() {
        addFragment();
    }
    private void addFragment()
    {
        // Adds the fragment only once; any exception during setup is caught and ignored, leaving
        // fragment null.
        if (fragment == null) {
            try {
                FragmentManager mSuppotFragmentManager = ((FragmentActivity) activityContext)
                        .getSupportFragmentManager();
                fragment = MineFansFragment.newInstance();
                // replace swaps out anything already in the container, and commitAllowingStateLoss
                // lets the commit go ahead even after state has been saved.
                mSuppotFragmentManager.beginTransaction().replace(R.id.fragment_fans_new_container, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_fans);
        ViewUtils.inject(this);
        init();
    }

}
