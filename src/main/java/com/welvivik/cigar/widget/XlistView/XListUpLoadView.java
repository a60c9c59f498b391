package com.welvivik.cigar.widget.XlistView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView for lists that grow upwards (older entries above): pulling down asks for the next
 * page through onRefresh, and the screen keeps load-more at the bottom switched off.
 */
public class XListUpLoadView extends XListView {

	public interface OnRefreshLoadListener extends XListViewListener {
	}

	public XListUpLoadView(Context context) {
		super(context);
	}

	public XListUpLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
