package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

/**
 * 浏览历史: the posts the signed-in user has viewed (conlist.php?action=seeHistory), shown by
 * BBSListFragment's history type with date headers.
 */
public class MineHistoryActivity extends BaseActivity {

    @ViewInject(R.id.title_title)
    private TextView titleView;

    BaseListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_history);
        ViewUtils.inject(this);
        titleView.setText(R.string.mine_history_title);
        if (fragment == null) {
            // Needs a current user: the uid goes into the URL.
            fragment = BBSListFragment.createFragment(this, BBSListFragment.class, BBSListFragment.TYPE_HISTORY, true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mine_history_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.title_left)
    public void onFinish(View view) {
        finish();
    }
}
