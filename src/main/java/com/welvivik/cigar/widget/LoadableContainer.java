/*
 * A RelativeLayout that wraps one content child plus an overlay of state views inflated from
 * vw_loading: loading, failed, empty, no-wifi and no-login. The constructors inflate the overlay
 * and create a TipDialog. onFinishInflate then finds the content and state views and adds the
 * overlay last, so it draws on top. Each show* method hides the content, resets the overlay so
 * every state view is hidden, and shows one state view. The boolean variants instead show a
 * TipDialog over the existing content when their flag is true. Retry taps go to the
 * OnLoadableClickListener.
 */
package com.welvivik.cigar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

public class LoadableContainer extends RelativeLayout {
	private Context context;
	// markup
	private int contentId;
	/**
	 * From styleable index 2. 0 means the built-in empty view inside the overlay is used;
	 * otherwise the view is looked up among this container's own children.
	 */
	private int emptyViewId;
	// top bar
	private RelativeLayout failedTopBar;
	private LinearLayout titleLeft;
	// views
	public View contentView;
	public View stateContainer;
	public View loadingView;
	public View emptyView;
	public View failedView;
	public View noWifiView;
	public View noLoginView;
	private TextView failedTextView;
	private TextView emptyTextView;
	private ImageView emptyImageView;

	/**
	 * Delegates to the three-argument constructor, which reads the styled attributes.
	 */
	public LoadableContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initViews(context);
	}

	/**
	 * Here contentId and emptyViewId stay 0; the state child views are looked up only in
	 * onFinishInflate.
	 */
	public LoadableContainer(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	private TipDialog tipDialog;

	public LoadableContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// TypeArray to get values
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Loadable, defStyle, 0);
		// load values
		contentId = typedArray.getResourceId(0, 0);
		emptyViewId = typedArray.getResourceId(2, 0);
		// recycle
		typedArray.recycle();
		this.context = context;
		initViews(context);
	}

	@Override
	protected void onFinishInflate() {
		// Skipped in the layout editor, where no TipDialog is created and the overlay is not
		// attached.
		if (!isInEditMode()) {
			contentView = findViewById(contentId);
			loadingView = stateContainer.findViewById(R.id.loadableLoading);
			failedView = stateContainer.findViewById(R.id.loadableFailed);
			noWifiView = stateContainer.findViewById(R.id.loadableNoWifi);
			noLoginView = stateContainer.findViewById(R.id.loadableNoLogin);
			if (emptyViewId == 0) {
				emptyView = stateContainer.findViewById(R.id.loadableEmpty);
			} else {
				// A custom empty view is searched in this layout's children, not inside
				// stateContainer.
				emptyView = findViewById(emptyViewId);
			}
			failedTextView = (TextView) stateContainer
					.findViewById(R.id.loadableFailedText);
			emptyImageView = (ImageView) stateContainer
					.findViewById(R.id.loadableEmpty_pic);
			emptyTextView = (TextView) stateContainer
					.findViewById(R.id.loadableEmpty_txt);
			failedTopBar = (RelativeLayout) stateContainer
					.findViewById(R.id.loadableFailed_topbar);
			titleLeft = (LinearLayout) stateContainer
					.findViewById(R.id.title_left);
			// Added last and MATCH_PARENT so the overlay covers the content child.
			addView(stateContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Returns the context's runtime class name, or null if reading it throws.
	 */
	private String getContextClassName(Context context) {
		try {
			return context.getClass().getName();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Inflated with no parent, so it has no layout params until onFinishInflate adds it. The
	 * TipDialog needs an Activity context.
	 */
	private void initViews(Context context) {
		stateContainer = LayoutInflater.from(context).inflate(
				R.layout.vw_loading, null);
		if (!isInEditMode()) {
			tipDialog = new TipDialog((Activity) context);
		}
	}

	private OnLoadableClickListener onLoadableClickListener;

	public interface OnActionClickListener {
		public void onClick();
	}

	public interface OnLoadableClickListener {

		public void onClick();
	}

	/**
	 * contentView is null when contentId is 0 or matches no child.
	 */
	public void setContentVisible(boolean v) {
		if (contentView != null)
			contentView.setVisibility(v ? VISIBLE : GONE);
	}

	/**
	 * Besides toggling the overlay, this always dismisses the tip dialog and hides every state
	 * view, so each show* starts from a blank state.
	 */
	public void setStateContainerVisible(boolean v) {
		if (null != stateContainer) {
			stateContainer.setVisibility(v ? VISIBLE : GONE);
		}
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		if (loadingView != null) {
			loadingView.setVisibility(GONE);
		}
		if (failedView != null) {
			failedView.setVisibility(GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(GONE);
		}
		if (noWifiView != null) {
			noWifiView.setVisibility(GONE);
		}
		if (noLoginView != null) {
			noLoginView.setVisibility(GONE);
		}
	}

	public void showEmptyState(boolean success) {
		if (!success) {
			showEmptyView();
		}
	}

	/**
	 * With a custom empty view the overlay is hidden, because that view lives outside it. The
	 * click listener is installed only if the view has none, so a caller's own listener is kept.
	 */
	public void showEmptyView() {
		setContentVisible(false);
		setStateContainerVisible(this.emptyViewId == 0);
		if (this.emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			if (!emptyView.hasOnClickListeners()) {
				emptyView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onLoadableClickListener != null)
							onLoadableClickListener.onClick();
					}
				});
			}
		}
	}

	/**
	 * When isBack is true, the failure top bar is shown and its left title area calls the given
	 * listener. Taps on the failed view itself still go to onLoadableClickListener.
	 */
	public void showFailedWithAction(final String txt, boolean isBack,
			final OnActionClickListener listener) {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (failedTextView != null) {
			failedTextView.setText(txt);
		}
		if (failedView != null) {
			if (isBack) {
				failedTopBar.setVisibility(View.VISIBLE);
				titleLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick();
						}
					}
				});
			}
			failedView.setVisibility(View.VISIBLE);
			failedView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLoadableClickListener != null)
						onLoadableClickListener.onClick();
				}
			});
		}
	}

	public void showFailed(String txt) {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (null != failedTextView) {
			failedTextView.setText(txt);
		}
		if (failedView != null) {
			failedView.setVisibility(View.VISIBLE);
			failedView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLoadableClickListener != null)
						onLoadableClickListener.onClick();
				}
			});
		}
	}

	public void showLoadFailureView() {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (failedView != null) {
			failedView.setVisibility(View.VISIBLE);
			failedView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLoadableClickListener != null)
						onLoadableClickListener.onClick();
				}
			});
		}
	}

	/**
	 * Shows the content and hides the overlay and every state view; no loading view is made
	 * visible.
	 */
	public void showLoadingOverlay() {
		setContentVisible(true);
		setStateContainerVisible(false);
	}

	public void showLoadingView() {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void showLoginView() {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (noLoginView != null) {
			noLoginView.setVisibility(View.VISIBLE);
			noLoginView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The no-login view opens the login flow directly instead of notifying
					// onLoadableClickListener.
					LoginHelper.openLogin(context);
				}
			});
		}
	}

	public void showWifiView() {
		setContentVisible(false);
		setStateContainerVisible(true);
		if (noWifiView != null) {
			noWifiView.setVisibility(View.VISIBLE);
			noWifiView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLoadableClickListener != null)
						onLoadableClickListener.onClick();
				}
			});
		}
	}

	public void setEmptyPic(int id) {
		if (null != emptyImageView) {
			emptyImageView.setImageResource(id);
		}
	}

	public void setEmptyTxt(int id) {
		if (null != emptyTextView) {
			emptyTextView.setText(id);
		}
	}

	public void setEmptyTxt(String txt) {
		if (null != emptyTextView) {
			emptyTextView.setText(txt);
		}
	}

	public void setFailedTxt(int txtId) {
		if (null != failedTextView) {
			failedTextView.setText(txtId);
		}
	}

	public void setFailedTxt(String txt) {
		if (null != failedTextView) {
			failedTextView.setText(txt);
		}
	}

	/**
	 * True shows an alert tip over the existing content; false swaps the content for the full
	 * failure view.
	 */
	public void setLoadFailureVisible(boolean visible) {
		if (visible) {
			tipDialog.showWithIcon(R.drawable.ic_alert_white,
					R.string.tip_load_data_failure, true);
		} else {
			showLoadFailureView();
		}
	}

	public void setOnLoadableClickListener(
			OnLoadableClickListener onLoadableClickListener) {
		this.onLoadableClickListener = onLoadableClickListener;
	}

	/**
	 * Replaces the dialog created in initViews. The flag-based methods show this dialog, and
	 * setStateContainerVisible dismisses it.
	 */
	public void setTipDialog(TipDialog tipDialog) {
		this.tipDialog = tipDialog;
	}

	/**
	 * True shows the rotating loading icon in the tip dialog; false hides the content and shows
	 * the full loading view.
	 */
	public void showLoading(boolean flag) {
		if (flag) {
			tipDialog.showWithIcon(R.drawable.rotate_loading_white,
					R.string.tip_loading, false);
		} else {
			showLoadingView();
		}
	}

	/**
	 * hasData true keeps the content and shows only an alert tip; false replaces the content with
	 * the failure view.
	 */
	public void showLoadFailure(boolean hasData) {
		if (hasData) {
			tipDialog.showWithIcon(R.drawable.ic_alert_white,
					R.string.tip_load_data_failure, true);
		} else {
			showLoadFailureView();
		}
	}

	/**
	 * Same pattern: true shows a login alert tip, false shows the full no-login view.
	 */
	public void showLoginRequired(boolean visible) {
		if (visible) {
			tipDialog.showWithIcon(R.drawable.ic_alert_white,
					R.string.tip_load_data_login, true);
		} else {
			showLoginView();
		}
	}

	/**
	 * True shows a wifi-failure alert tip; false shows the full no-wifi view.
	 */
	public void showWifiFailure(boolean visible) {
		if (visible) {
			tipDialog.showWithIcon(R.drawable.ic_alert_white,
					R.string.tip_load_wifi_failure, true);
		} else {
			showWifiView();
		}
	}

	public TipDialog getTipDialog() {
		return tipDialog;
	}

}
