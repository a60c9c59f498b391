package com.welvivik.cigar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Controller overlay of a video item: a full-screen button in the bottom-right corner. The button
 * shows once a FullScreenListener is set, that is once the video plays.
 */
public class MediaControllerEx extends FrameLayout {

	/**
	 * A screen either toggles full screen itself (toggleFullScreen) or opens a full-screen page
	 * (onFullScreen). The button calls toggleFullScreen, which passes on to onFullScreen unless
	 * overridden.
	 */
	public static abstract class FullScreenListener {
		public void toggleFullScreen() {
			onFullScreen();
		}

		public void onFullScreen() {
		}
	}

	private final TextView button;
	private FullScreenListener listener;
	private boolean fullScreen = false;

	public MediaControllerEx(Context context) {
		this(context, null);
	}

	public MediaControllerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		button = new TextView(context);
		button.setTextColor(Color.WHITE);
		button.setTextSize(12);
		button.setBackgroundColor(0x66000000);
		button.setPadding(pad, pad / 2, pad, pad / 2);
		button.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(pad, pad, pad, pad);
		addView(button, lp);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.toggleFullScreen();
				}
			}
		});
		refreshFullScreenState();
	}

	public void setOnFullScreenClickLitener(FullScreenListener listener) {
		this.listener = listener;
		button.setVisibility(listener == null ? GONE : VISIBLE);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setIsFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/** Shows the button's label for the current state. */
	public void refreshFullScreenState() {
		button.setText(fullScreen ? "退出全屏" : "全屏");
	}
}
