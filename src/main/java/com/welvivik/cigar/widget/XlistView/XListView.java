/*
 * Turns vertical drags at the top of the list into header height and drags at the end into footer
 * bottom margin, both at 1/1.8 of the finger's travel. On release, onTouchEvent decides whether to
 * refresh or load more, then starts the Scroller, and computeScroll animates the header or footer
 * back frame by frame. The flags refreshing, loadingMore and noMore keep a second request from
 * starting while one is pending. Scroll events are fanned out to the screen's listeners, and they
 * also start auto-loading when autoLoadMore is set.
 */
package com.welvivik.cigar.widget.XlistView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. Header and footer are
 * built in code. Releasing a pull longer than the header calls onRefresh; releasing a pull up at
 * the end longer than 50dp, or tapping the footer, calls onLoadMore. The list stays in the
 * loading state until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The same listener under the names some screens use. */
	public interface IXListViewListener extends XListViewListener {
	}

	public interface OnRefreshListener extends XListViewListener {
	}

	/**
	 * The states only pick the texts, arrow and progress shown; STATE_NO_MORE is used by the
	 * footer alone.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_NO_MORE = 3;
	// A finger move of 1.8 px pulls the header or footer by 1 px.
	private static final float PULL_RESISTANCE = 1.8f;
	/**
	 * Duration in ms of the spring back of the header or footer after release.
	 */
	private static final int SCROLL_BACK_MS = 400;

	private XListViewListener listener;
	private OnScrollListener xScrollListener;
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private final Scroller scroller;
	/**
	 * One Scroller animates either the header height or the footer margin. This flag, set as each
	 * animation starts, tells computeScroll which one to update.
	 */
	private boolean scrollingHeader;
	/**
	 * -1 means no move is being tracked. onTouchEvent reseeds it from the first event it sees, so
	 * a gesture whose down event never reached the list does not jump by a stale distance.
	 */
	private float lastY = -1;
	/** When set, coming to rest with the footer in view loads more too (XThreeListView). */
	protected boolean autoLoadMore = false;

	private final LinearLayout header;
	private final TextView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	/**
	 * Both the header content's height and the pull distance past which a release refreshes.
	 */
	private final int headerHeight;
	private boolean refreshing;

	private final LinearLayout footer;
	private final LinearLayout footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerHint;
	/**
	 * The footer pull, in px, past which a release loads more.
	 */
	private final int loadMoreDelta;
	/**
	 * Makes sure the footer is added only once when setAdapter is called again.
	 */
	private boolean footerAdded;
	private boolean pullLoadEnabled;
	private boolean loadingMore;
	private boolean noMore;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		// The list listens to its own scrolls, and screens get the events through
		// setXScrollListener and addScrollListener.
		super.setOnScrollListener(this);
		headerHeight = dp(60);
		loadMoreDelta = dp(50);

		// Header: a box whose height is the pulled distance, with the 60dp content at its bottom.
		header = new LinearLayout(context);
		header.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		header.addView(headerContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight));
		headerArrow = text(context, "\u2193", 22);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(GONE);
		headerContent.addView(headerArrow, new LinearLayout.LayoutParams(dp(30), dp(30)));
		headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(30), dp(30)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		headerHint = text(context, "下拉刷新", 14);
		headerTime = text(context, "", 12);
		headerTime.setVisibility(GONE);
		texts.addView(headerHint);
		texts.addView(headerTime);
		LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textsParams.leftMargin = dp(10);
		headerContent.addView(texts, textsParams);
		// The box sits in a holder: a list measures a header row of height 0 as unbounded, a LinearLayout as 0.
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header row is added as not selectable, so list clicks and selection skip it.
		addHeaderView(headerHolder, null, false);

		// Footer: its content's bottom margin is the distance pulled up past the end.
		footer = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, dp(12), 0, dp(12));
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(GONE);
		footerHint = text(context, "查看更多", 14);
		footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		footerContent.addView(footerHint);
		footer.addView(footerContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer content stays hidden until setPullLoadEnable, startLoadMore or showNoMore
		// shows it.
		footerContent.setVisibility(GONE);
		// A tap on the footer goes through startLoadMore, so the same checks apply as for a pull.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Converts dp to px with the display metrics, truncating the fraction.
	 */
	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private static TextView text(Context context, String s, int sp) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(Color.GRAY);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, as older ListViews require.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	/** The scroll listener of the screen; the list keeps its own to watch the footer. */
	public void setXScrollListener(OnScrollListener listener) {
		this.xScrollListener = listener;
	}

	public void addScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	/** Turning it on again also clears the "no more" state. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		noMore = false;
		loadingMore = false;
		setFooterState(STATE_NORMAL);
		// With autoLoadMore the footer stays hidden until a load actually starts.
		footerContent.setVisibility(enable && !autoLoadMore ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The time the refresh ended, shown under the hint on later pulls.
			headerTime.setText("最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			headerTime.setVisibility(VISIBLE);
			// refreshing is cleared first, so resetHeaderHeight closes the header fully to 0
			// instead of holding it at 60dp.
			resetHeaderHeight();
		}
		// This runs whether or not a refresh was pending, restoring the arrow and hint either way.
		setHeaderState(STATE_NORMAL);
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			// In the no-more state the footer keeps its message.
			if (!noMore) {
				setFooterState(STATE_NORMAL);
				if (autoLoadMore) {
					footerContent.setVisibility(GONE);
				}
			}
		}
	}

	/** Footer says there is nothing more; load-more stays off until setPullLoadEnable(true). */
	public void showNoMore() {
		noMore = true;
		loadingMore = false;
		setFooterState(STATE_NO_MORE);
		footerContent.setVisibility(VISIBLE);
	}

	public void setNoMore() {
		showNoMore();
	}

	public void setFooterNoMore() {
		showNoMore();
	}

	protected void hideFooterContent() {
		loadingMore = false;
		footerContent.setVisibility(GONE);
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			headerArrow.setVisibility(INVISIBLE);
			headerArrow.setRotation(0);
			headerProgress.setVisibility(VISIBLE);
			headerHint.setText("正在刷新...");
		} else {
			headerArrow.setVisibility(VISIBLE);
			headerProgress.setVisibility(GONE);
			// The arrow turns to 180 when a release would refresh and back to 0 otherwise. The
			// animation starts from the current angle, so repeating the same state changes nothing
			// visible.
			headerArrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(180);
			headerHint.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开载入更多"
				: state == STATE_NO_MORE ? "没有更多了" : "查看更多");
	}

	private int headerVisibleHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Clamped at 0, so moving the finger back up closes the header but never gives it a
		// negative height.
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private int footerMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Clamped at 0 for the same reason as the header height.
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	private boolean canLoadMore() {
		// One condition shared by the pull, the footer tap and auto-loading.
		return pullLoadEnabled && !loadingMore && !noMore;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		loadingMore = true;
		footerContent.setVisibility(VISIBLE);
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void resetHeaderHeight() {
		int height = headerVisibleHeight();
		// While refreshing the header stays open at its full height.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerHeight : 0;
		scrollingHeader = true;
		// The Scroller only interpolates the value from the current height to the final one;
		// computeScroll applies it to the header.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_BACK_MS);
		invalidate();
	}

	private void resetFooterMargin() {
		int margin = footerMargin();
		if (margin > 0) {
			scrollingHeader = false;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_BACK_MS);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the reference point when a move arrives without a down this list saw.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header grows when the list is at its top and the finger moves down; once the
				// header is open, moving up shrinks it before the list scrolls. Example: a 90 px
				// move down adds 90 / 1.8 = 50 px of height.
				if (getFirstVisiblePosition() == 0 && (headerVisibleHeight() > 0 || deltaY > 0)) {
					setHeaderVisibleHeight(headerVisibleHeight() + (int) (deltaY / PULL_RESISTANCE));
					if (!refreshing) {
						setHeaderState(headerVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
					}
					// Keeps the first row pinned at the top while the header grows.
					setSelection(0);
				} else if (getLastVisiblePosition() == getCount() - 1 && canLoadMore()
						&& footerContent.getVisibility() == VISIBLE && (footerMargin() > 0 || deltaY < 0)) {
					// deltaY is negative when the finger moves up, so subtracting it grows the
					// margin. A 90 px move up adds 50 px.
					setFooterMargin(footerMargin() - (int) (deltaY / PULL_RESISTANCE));
					// The hint switches to release-to-load once the margin passes 50dp.
					setFooterState(footerMargin() > loadMoreDelta ? STATE_READY : STATE_NORMAL);
				}
				break;
			// Up, cancel and any other action end the gesture and decide what the release does.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0 && headerVisibleHeight() > 0) {
					// Only a pull past 60dp while not already refreshing starts a refresh. A pull
					// during a refresh just springs back to 60dp.
					if (!refreshing && headerVisibleHeight() > headerHeight) {
						refreshing = true;
						setHeaderState(STATE_LOADING);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeaderHeight();
				} else if (footerMargin() > 0) {
					// Pulls of 50dp or less only spring back without loading.
					if (footerMargin() > loadMoreDelta) {
						startLoadMore();
					}
					resetFooterMargin();
				}
				break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working
		// alongside the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs. postInvalidate brings the next
		// frame, which calls computeScroll again until the scroll ends.
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position counts the header and footer rows, so this fires when the list comes
		// to rest with the footer row in view.
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (xScrollListener != null) {
			xScrollListener.onScrollStateChanged(view, scrollState);
		}
		// The listener from setXScrollListener is called first, then those from addScrollListener
		// in the order they were added.
		for (OnScrollListener l : scrollListeners) {
			l.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll positions are passed on unchanged; the list itself acts only on scroll state
		// changes.
		if (xScrollListener != null) {
			xScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		for (OnScrollListener l : scrollListeners) {
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
