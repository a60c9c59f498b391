/*
 * Hosts a single BarDetailFrgment built from the bar id and optional comment tag in the intent
 * extras.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gyf.barlibrary.ImmersionBar;
import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class BarDetailNewActivity extends BaseActivity {

	private int barId;
	private String tag;
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iniBar = false;
		super.onCreate(savedInstanceState);
		ImmersionBar.with(this).init();
		setContentView(R.layout.activity_bar_detail_new);

		this.barId = getIntent().getIntExtra("id", 0);
		int tagTemp = getIntent().getIntExtra("tag", 0);
		// An int extra of 0, or no extra, becomes a null tag, and 57 becomes "57".
		this.tag = tagTemp == 0 ? null : String.valueOf(tagTemp);

		ViewUtils.inject(this);
		init();

	}
	
	BarDetailFrgment detailFragment;
	private void showDetailFragment(){
		// The fragment is created only once. commitAllowingStateLoss lets the replace go ahead
		// even after state is saved, and any exception leaves the screen without the fragment.
		if(detailFragment == null) try {
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			detailFragment = (BarDetailFrgment) BarDetailFrgment.newInstance(barId, tag);
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_bar_detail_container, detailFragment).commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	private void init() {
		showDetailFragment();
	}

}
