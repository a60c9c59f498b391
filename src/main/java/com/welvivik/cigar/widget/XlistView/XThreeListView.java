package com.welvivik.cigar.widget.XlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * XListView whose footer shows only while a page loads or when nothing more is left. The next
 * page loads by itself when the list comes to rest at its end.
 */
public class XThreeListView extends XListView {

	public interface OnRefreshLoadListener extends XListViewListener {
	}

	public XThreeListView(Context context) {
		this(context, null);
	}

	public XThreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		autoLoadMore = true;
	}

	public void addHeader(View header) {
		addHeaderView(header);
	}

	public void hideFooter() {
		hideFooterContent();
	}

	public void showNoMoreData() {
		showNoMore();
	}
}
