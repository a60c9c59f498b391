package com.welvivik.cigar.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children can be dragged around inside it; taps still reach them. When a
 * child is let go, its margins are set to where it lies and the listener hears its left and top.
 */
public class ViewDragLayout extends RelativeLayout {

	public interface OnItemMoveListener {
		void onMoveX(View view, int endX);

		void onMoveY(View view, int endY);
	}

	private final ViewDragHelper dragHelper;
	private OnItemMoveListener listener;

	public ViewDragLayout(Context context) {
		this(context, null);
	}

	public ViewDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return true;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - child.getWidth()));
			}

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				return Math.max(getPaddingTop(), Math.min(top, getHeight() - getPaddingBottom() - child.getHeight()));
			}

			// Non-zero ranges let a drag take over from a clickable child.
			@Override
			public int getViewHorizontalDragRange(View child) {
				return Math.max(1, getWidth() - child.getWidth());
			}

			@Override
			public int getViewVerticalDragRange(View child) {
				return Math.max(1, getHeight() - child.getHeight());
			}

			@Override
			public void onViewReleased(View child, float xvel, float yvel) {
				int x = child.getLeft() - getPaddingLeft();
				int y = child.getTop() - getPaddingTop();
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.setMargins(x, y, 0, 0);
				child.setLayoutParams(lp);
				if (listener != null) {
					listener.onMoveX(child, x);
					listener.onMoveY(child, y);
				}
			}
		});
	}

	public void setOnItemMoveLitener(OnItemMoveListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		// Touches on empty space are left to the views below.
		return dragHelper.getCapturedView() != null
				|| dragHelper.findTopChildUnder((int) ev.getX(), (int) ev.getY()) != null;
	}
}
