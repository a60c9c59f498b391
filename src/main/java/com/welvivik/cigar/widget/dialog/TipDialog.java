/*
 * Wraps an Android Dialog that shows a progress-bar icon and a line of text, both inflated from a
 * layout in the constructor. Callers set the icon, text, visibility flags and auto-dismiss, then
 * call show or showWithListener, which apply the flags through updateVisibility before showing.
 * Each show increments showCount and, when auto-dismiss is on, posts a delayed close that acts
 * only if no later show has happened since. The showWith… and showMessage… methods run the
 * matching setters and then one of the two show methods.
 */
package com.welvivik.cigar.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yzl.ciger.R;

public class TipDialog {
	private Dialog dialog;
	private LinearLayout box;
	private ProgressBar icon;
	private TextView text;
	/**
	 * Seconds, not milliseconds: the show methods multiply it by 1000 for postDelayed, so 2 gives
	 * a 2000 ms delay.
	 */
	private int duration = 2; // 默认显示2秒
	private Activity activity;
	
	private boolean autoDismiss = true;
	/**
	 * Show token: every show pre-increments it, and each pending close compares its captured value
	 * against the current one.
	 */
	private int showCount;
	private boolean showText = true;
	private boolean showIcon = true;
	/**
	 * Display density, used to scale icon bounds: 40 units at density 2.0 become 80 px.
	 */
	private double density;
	private Display display;
	
	public TipDialog(Activity activity){
		this.activity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		
		View l = LayoutInflater.from(activity).inflate(R.layout.view_tipdialog, null);
		box = (LinearLayout)l.findViewById(R.id.tipdialog_box);
		icon = (ProgressBar)l.findViewById(R.id.tipdialog_img);
		text = (TextView)l.findViewById(R.id.tipdialog_txt);
		// The dialog takes the TipDialogStyle theme and the inflated view as its whole content.
		dialog = new Dialog(activity, R.style.TipDialogStyle);
		dialog.setContentView(l);
	}
	
	/**
	 * show text and icon according to current  settings
	 */
	private void updateVisibility(){
		// A true flag makes the view visible. A false flag hides it.
		if(showIcon){
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		if(showText){
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}
	}
	
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public ProgressBar getIcon() {
		return icon;
	}

	public TextView getText() {
		return text;
	}

	public void dismiss() {
		try {
			// Any exception from cancel is caught and ignored, so a close from a delayed callback
			// cannot throw out of dismiss.
			dialog.cancel();
		} catch (Exception e) {
		}
	}
	
	public boolean getAutoDismiss() {
		return autoDismiss;
	}

	public boolean getShowIcon(){
		return showIcon;
	}
	
	public boolean getShowText(){
		return showText;
	}
	
	public void show() {
		try {
			updateVisibility();
			dialog.show();
			// The pre-increment gives the first show token 1 and every later show a larger value,
			// so only the newest timer matches showCount.
			final int token = ++showCount;
			if (getAutoDismiss()) {
				// The Handler binds to the calling thread's Looper, so the close runs on that
				// thread. A timer from an earlier show does nothing once a later show has
				// happened.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (token == showCount) {
								dismiss();
							}
						} catch (Exception e) {
						}
					}
				}, duration * 1000);
			}
		} catch (Exception e) {
		}
	}
	
	public int getDuration() {
		return duration;
	}

	public void setIconResource(int iconRes){
		Drawable icon = activity.getResources().getDrawable(iconRes);
		// Bounds are set in pixels from density before the drawable becomes the progress bar's
		// indeterminate drawable.
		icon.setBounds(0, 0, (int)(40 * density), (int)(40 * density));
		getIcon().setIndeterminateDrawable(icon);
	}
	public void setShowText(boolean showText) {
		this.showText = showText;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setTextResource(int textRes){
		getText().setText(textRes);
	}
	public void setIcon(ProgressBar icon) {
		// Only the field is replaced, so updateVisibility and setIconResource act on the new view
		// from then on; showIcon is forced true.
		this.icon = icon;
		setShowIcon(true);
	}
	
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	public void setText2(TextView text) {
		// Only the field is replaced, so later text and visibility calls go to the new view;
		// showText is forced true.
		this.text = text;
		setShowText(true);
	}
	
	/**
	 * 
	 * @param message Theme message will be showed in this dialog
	 */
	public void setMessage(String message){
		getText().setText(message);
		// Setting a message always re-enables the text, even after setShowText(false).
		setShowText(true);
	}
	
	public void showWithIcon(int iconRes, int textRes, boolean autoDismiss){
		setIconResource(iconRes);
		setTextResource(textRes);
		setAutoDismiss(autoDismiss);
		show();
	}

	public TipDialog showMessage(int iconRes, String message, boolean autoDismiss) {
		setIconResource(iconRes);
		setMessage(message);
		setAutoDismiss(autoDismiss);
		show();
		// Returns this so the call can be chained.
		return this;
	}
	
	public TipDialog showMessageWithListener(int iconRes, String message, boolean autoDismiss,
			OnHideListener listener) {
		setIconResource(iconRes);
		setMessage(message);
		setAutoDismiss(autoDismiss);
		showWithListener(listener);
		return this;
	}

	public void showWithIconAndListener(int iconRes, int textRes, boolean autoDismiss,
			final OnHideListener listener) {
		setIconResource(iconRes);
		setTextResource(textRes);
		setAutoDismiss(autoDismiss);
		showWithListener(listener);
	}

	public void showWithListener(final OnHideListener listener){
		// Unlike show, updateVisibility runs outside the try, so an exception from it is not
		// swallowed here.
		updateVisibility();
		try {
			dialog.show();
			final int token = ++showCount;
			if (getAutoDismiss()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The listener call is outside the token check: it runs whenever this
							// timer fires, even if a later show kept the dialog open; with
							// auto-dismiss off no timer is posted and the listener is never
							// called.
							if (token == showCount) {
								dismiss();
							}
							if (listener != null) {
								listener.onHide();
							}
						} catch (Exception e) {
						}
					}
				}, duration * 1000);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Callback for showWithListener, invoked when its auto-dismiss timer fires.
	 */
	public interface OnHideListener {
		void onHide();
	}
}
