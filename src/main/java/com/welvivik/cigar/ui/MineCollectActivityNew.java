/*
 * Hosts MineCollectFragment. onCreate sets the layout, injects the views and then places the
 * fragment into fragment_collect_new_container.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class MineCollectActivityNew extends BaseActivity {
    private Context context = this;

    MineCollectFragment fragment;

    private void addFragment() {
        // The fragment is assigned before the transaction runs, so it is created and placed at
        // most once per activity instance.
        if (fragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                fragment = MineCollectFragment.newInstance();
                fm.beginTransaction()
                        .replace(R.id.fragment_collect_new_container, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    private void init() {
        addFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_new);
        ViewUtils.inject(this);

        init();
    }

}
