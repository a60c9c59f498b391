/*
 * Hosts a single post detail fragment: onCreate reads the "id" and "tag" extras, turns a tag of 0
 * into null, and places a PostDetailFrgment for them into the container.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class PostDetailActivity extends BaseActivity {
	private Context context = this;

	private int postId;
	private String tag;

	PostDetailFrgment detailFragment;

	private void showDetailFragment() {
		// The fragment is created and added only once per activity instance.
		if (detailFragment == null) {
			try {
				FragmentManager support = ((FragmentActivity) context).getSupportFragmentManager();
				detailFragment = (PostDetailFrgment) PostDetailFrgment.newInstance(postId, tag);
				// Allows the commit even after instance state has been saved.
				support.beginTransaction().replace(R.id.fragment_post_detail_container, detailFragment)
						.commitAllowingStateLoss();
			} catch (Exception e) {}
		}
	}

	private void init() {
		showDetailFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		postId = getIntent().getIntExtra("id", 0);
		int tagI = getIntent().getIntExtra("tag", 0);
		// A missing tag extra reads as 0 and is passed on as null.
		tag = tagI == 0 ? null : String.valueOf(tagI);
		ViewUtils.inject(this);
		init();
	}
}
