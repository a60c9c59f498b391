/*
 * Hosts a CigarBrandSelectFragment that lets the user pick a brand. The title comes from the
 * EXTRA_STRING intent extra, and the back button simply finishes. When a brand is picked, the
 * fragment sets the result with the brand title under EXTRA_BRAND and finishes this activity.
 * REQUEST_SELECT is a public request code that callers can use when starting it.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class CigarBrandSelectActivity extends BaseActivity{
	public static final String EXTRA_STRING = "EXTRA_STRING";
	public static final String EXTRA_BRAND = "EXTRA_BRAND";
	
	public static final int REQUEST_SELECT = 9364;
	private String brandName; 
	
	/**
	 * Cast to FragmentActivity in showFragment to reach the support fragment manager.
	 */
	private Context activityContext = this;
	CigarBrandSelectFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cigar_brand_select);
		brandName = getIntent().getStringExtra(EXTRA_STRING);
		
		ViewUtils.inject(this);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Without EXTRA_STRING, the title keeps whatever text the layout defines.
		if (brandName != null) {
			((TextView)findViewById(R.id.title_title)).setText(brandName);
		}
		
		init();
	}
	
	private void init(){
		showFragment();
	}
	
	private void showFragment() {
		// Adds the fragment only once per instance. commitAllowingStateLoss lets the transaction
		// go through even if state was already saved, and any failure is swallowed, which leaves
		// the container empty.
		if (fragment == null) {
			try {
				FragmentManager fragmentManager = ((FragmentActivity) activityContext)
						.getSupportFragmentManager();
				fragment = (CigarBrandSelectFragment) CigarBrandSelectFragment.create(CigarBrandSelectFragment.class);
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction
						.replace(R.id.fragment_cigar_brand_select_container, this.fragment);
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}
	
	public interface OnBrandSelectedListener{
		public void onBrandSelected(String brandName);
	}
}
