/*
 * Reads the article id and an optional target comment id from the intent. It then places a
 * NewsDetailFrgment built from them into the fragment container. A comment id of 0 is turned into
 * a null tag, meaning no comment to scroll to. A non-zero id travels as a string that the fragment
 * parses back.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.yzl.ciger.R;

public class NewsDetailActivity extends BaseActivity {
	private String tag;
	private int articleId;
	private Context context = this;
	NewsDetailFrgment detailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		this.articleId = getIntent().getIntExtra("id", 0);
		int targetCommentId = getIntent().getIntExtra("tag", 0);
		// A 0 "tag" extra, including a missing one, means no target. Any other value, such as 57,
		// becomes the string "57".
		if (targetCommentId == 0) {
			tag = null;
		} else {
			tag = String.valueOf(targetCommentId);
		}
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		showDetailFragment();
	}

	private void showDetailFragment() {
		// The null check only stops a second fragment from being added through this same instance.
		if (detailFragment == null) {
			try {
				FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
				detailFragment = (NewsDetailFrgment) NewsDetailFrgment.createWithTag(articleId, tag);
				// Any exception here is swallowed and leaves the container empty.
				fragmentManager.beginTransaction().replace(R.id.fragment_news_detail_container, detailFragment).commitAllowingStateLoss();
			} catch (Exception e) {

			}
		}
	}
}
