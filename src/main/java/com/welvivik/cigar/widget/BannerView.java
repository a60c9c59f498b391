/*
 * Shows a pager of banners with a row of dots and moves it on by itself. setImageResources builds
 * a new adapter and the dots, the page listener keeps the selected dot in step with the pager, and
 * the autoScroll runnable is posted on this view. Attaching, new data and lifting a finger restart
 * the timer through restartAutoScroll; touching down and detaching remove it.
 */
package com.welvivik.cigar.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvivik.cigar.adapter.BannerPageAdapter;
import com.welvivik.cigar.model.Square;

import java.util.ArrayList;

/**
 * Banner pager with a row of dots. The pages come from BannerPageAdapter; with more than one
 * page it moves on every 4 seconds while shown and not touched, wrapping to the first.
 */
public class BannerView extends FrameLayout {
	private static final long INTERVAL_MS = 4000;

	private final ViewPager pager;
	private final LinearLayout dots;
	private final float density;
	private BannerPageAdapter adapter;
	private BannerPageAdapter.OnBannerClickListener clickListener;
	private boolean centerCrop = false;
	private boolean circle = false;

	/**
	 * Moves to the next page and reposts itself, so one post keeps the cycle going until it is
	 * removed; with 3 pages on page 2, (2+1)%3 gives 0.
	 */
	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, INTERVAL_MS);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns dp into pixels below; at density 3 the 8 dp bottom margin becomes 24 px.
		density = context.getResources().getDisplayMetrics().density;
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsParams.bottomMargin = (int) (8 * density);
		addView(dots, dotsParams);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** Takes effect at the next setImageResources. */
	public void setCenterCop(boolean centerCrop) {
		this.centerCrop = centerCrop;
	}

	/** Rounded image corners; takes effect at the next setImageResources. */
	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public void setOnItemClickLitener(BannerPageAdapter.OnBannerClickListener listener) {
		this.clickListener = listener;
		// Kept in the field as well, so every later adapter from setImageResources gets the same
		// listener.
		if (adapter != null) {
			adapter.setOnBannerClickListener(listener);
		}
	}

	public void setImageResources(ArrayList<Square.Banner> banners) {
		adapter = new BannerPageAdapter(banners, getContext(), circle, centerCrop);
		adapter.setOnBannerClickListener(clickListener);
		pager.setAdapter(adapter);
		dots.removeAllViews();
		// A single page gets no dots.
		for (int i = 0; banners.size() > 1 && i < banners.size(); i++) {
			View dot = new View(getContext());
			// At density 2 each dot is 12 px wide with 6 px on each side.
			int size = (int) (6 * density);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = (int) (3 * density);
			dots.addView(dot, lp);
		}
		// With a single banner there are no dots, so this changes nothing.
		selectDot(0);
		restartAutoScroll();
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white and the others half-transparent white.
			d.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void restartAutoScroll() {
		// Removing first leaves at most one pending post, so repeated restarts from attach, new
		// data and touches never stack into faster scrolling.
		removeCallbacks(autoScroll);
		if (adapter != null && adapter.getCount() > 1) {
			postDelayed(autoScroll, INTERVAL_MS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No automatic move while a finger is on the banner.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(autoScroll);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			restartAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before the view leaves the window so no queued move runs on a detached pager.
		removeCallbacks(autoScroll);
		super.onDetachedFromWindow();
	}
}
