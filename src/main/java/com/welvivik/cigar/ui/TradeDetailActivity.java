/*
 * Shows a trade detail screen. onCreate reads the trade id and an optional numeric tag from the
 * intent, then puts a TradeDetailFrgment built from them into the layout's container.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class TradeDetailActivity extends BaseActivity {
    TradeDetailFrgment detailFragment;
    private int tradeId;
    private String tag;
    private Context context = this;

    private void showDetailFragment(){
        // The fragment is created and committed only once. The commit allows state loss, and any
        // failure is swallowed, which leaves the container empty.
        if (detailFragment == null){
            try {
                // context is this activity, so the cast reaches its support fragment manager.
                FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
                detailFragment =  (TradeDetailFrgment) TradeDetailFrgment.newInstanceWithTag(tradeId, tag);
                fragmentManager.beginTransaction().replace(R.id.fragment_trade_detail_container, detailFragment).commitAllowingStateLoss();
            }catch (Exception ex){}
        }
    }

    private void init(){
        showDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        // A missing id defaults to 0.
        tradeId = getIntent().getIntExtra("id", 0);
        int tagI = getIntent().getIntExtra("tag", 0);
        // A tag of 0, which is also the default when absent, becomes null. Any other value becomes
        // its decimal text, so 7 gives "7".
        tag = tagI == 0 ? null:tagI+"";
        ViewUtils.inject(this);
        init();
    }
}
