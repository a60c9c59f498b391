/*
 * Hosts the cigar detail screen. onCreate reads the "id" and "tag" extras from the intent. It then
 * places one CigarDetailFrgment, built from those two values, into the fragment container.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

/**
 * 雪茄详情
 */
public class CigarDetailActivity extends BaseActivity {

    private int cigarId;
    private String tagValue;
    CigarDetailFrgment detailFragment;

    /**
     * Holds this activity. addDetailFragment casts it to FragmentActivity to reach the support
     * fragment manager.
     */
    private Context activityContext=this;

    private void addDetailFragment() {
        // Only the first call adds a fragment, so this activity instance gets at most one detail
        // fragment.
        if (detailFragment == null) {
            try {
                FragmentManager fm = ((FragmentActivity) activityContext).getSupportFragmentManager();
                detailFragment = (CigarDetailFrgment) CigarDetailFrgment.newInstanceWithTag(cigarId, tagValue);
                // replace swaps out whatever already sits in the container.
                // commitAllowingStateLoss commits even if the activity state has already been
                // saved.
                fm.beginTransaction().replace(R.id.fragment_cigar_detail_container, detailFragment).commitAllowingStateLoss();
            }catch(Exception e){}
        }
    }

    private void init() {
        addDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iniBar=false;
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .init();
        setContentView(R.layout.activity_cigar_detail);

        cigarId = getIntent().getIntExtra("id", 0);
        int tag = getIntent().getIntExtra("tag", 0);
        // A tag of 0, which is also the default when the extra is missing, becomes null, meaning
        // no anchor. For example, tag 17 becomes "17".
        this.tagValue = tag == 0 ? null : String.valueOf(tag);

        ViewUtils.inject(this);

        init();
    }

}
