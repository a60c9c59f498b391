/*
 * Shows a confirm dialog built in code, and one instance can be reused. The constructor builds the
 * window once and calls builder to clear it. The setters fill in the title, the message and up to
 * three buttons, and show lays out whichever buttons are set before displaying. builder and its
 * four aliases empty the content and drop every button, so a reused instance starts each use with
 * one of them. A button runs its listener, if there is one, and then closes the dialog; an empty
 * title or message is hidden.
 */
package com.welvivik.cigar.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rounded confirm dialog: an optional title, a message, and up to three buttons in a row
 * (negative, neutral, positive). A button runs its listener and then closes the dialog. The
 * views are built in code.
 */
public class AlertDialog {
	private final Context context;
	private final Dialog dialog;
	private final float density;
	/** Holds the title and the message; a screen may put its own views here instead. */
	public LinearLayout contentLayout;
	private final TextView titleView;
	private final TextView msgView;
	private final LinearLayout buttonBar;
	/**
	 * The 1 px line above the button bar; show hides it along with the bar when no button is set.
	 */
	private final View buttonLine;
	/**
	 * Null until set; builder puts all three back to null, and show skips nulls.
	 */
	private TextView negativeButton;
	private TextView neutralButton;
	private TextView positiveButton;

	public AlertDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * density);
		root.setBackgroundDrawable(bg);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(dp(15), dp(20), dp(15), dp(20));
		root.addView(contentLayout);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 0, 0, dp(10));
		msgView = new TextView(context);
		msgView.setTextSize(16);
		msgView.setTextColor(0xFF333333);
		msgView.setGravity(Gravity.CENTER);

		buttonLine = new View(context);
		buttonLine.setBackgroundColor(0xFFDDDDDD);
		root.addView(buttonLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		buttonBar = new LinearLayout(context);
		root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The width is 85% of the screen, e.g. 918 px on a screen 1080 px wide; the height follows
		// the content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
		dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The transparent window background makes the root's rounded white drawable the visible
		// edge.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Starts in the empty state that builder defines: title and message are attached but
		// hidden.
		builder();
	}

	private int dp(int dp) {
		// Truncates toward zero, so 15 dp at density 1.5 gives 22 px, not 23.
		return (int) (dp * density);
	}

	/** Empties the dialog: no title, message or buttons; the content holds title and message. */
	public AlertDialog builder() {
		// Re-adding the title and message puts them back if a screen had put its own views into
		// contentLayout.
		contentLayout.removeAllViews();
		contentLayout.addView(titleView);
		contentLayout.addView(msgView);
		titleView.setVisibility(View.GONE);
		msgView.setVisibility(View.GONE);
		// The old button views stay in buttonBar until the next show clears it.
		negativeButton = neutralButton = positiveButton = null;
		return this;
	}

	/** The other names the screens use for builder(). */
	public void build() {
		builder();
	}

	public void init() {
		builder();
	}

	public void reset() {
		builder();
	}

	public void create() {
		builder();
	}

	public AlertDialog setTitle(String title) {
		titleView.setText(title);
		// TextUtils.isEmpty is true for both null and "", so either one hides the title.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMessage(String msg) {
		return setMsg(msg);
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		// Calling a setter again replaces the earlier button in that slot.
		positiveButton = button(text, listener, 0xFF037BFF);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		negativeButton = button(text, listener, 0xFF666666);
		return this;
	}

	public AlertDialog setNeutralButton(String text, View.OnClickListener listener) {
		neutralButton = button(text, listener, 0xFF037BFF);
		return this;
	}

	public AlertDialog setConfirmButton(String text, View.OnClickListener listener) {
		return setPositiveButton(text, listener);
	}

	public AlertDialog setCancelButton(String text, View.OnClickListener listener) {
		return setNegativeButton(text, listener);
	}

	/**
	 * The wrapper runs the caller's listener first and then dismiss, so the listener still sees
	 * the dialog open. With a null listener the button only closes the dialog.
	 */
	private TextView button(String text, final View.OnClickListener listener, int color) {
		TextView b = new TextView(context);
		b.setText(text);
		b.setTextSize(16);
		b.setTextColor(color);
		b.setGravity(Gravity.CENTER);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		return b;
	}

	/** Lays the buttons out left to right (negative, neutral, positive), with lines between. */
	public void show() {
		buttonBar.removeAllViews();
		// The fixed array order sets placement no matter what order the setters were called in,
		// e.g. a positive button set before a negative one still shows on the right.
		for (TextView b : new TextView[]{negativeButton, neutralButton, positiveButton}) {
			if (b == null) {
				continue;
			}
			// A 1 px vertical line goes before every button but the first, so with two buttons the
			// bar holds button, line, button.
			if (buttonBar.getChildCount() > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				buttonBar.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// A view that already has a parent cannot be added to another, so any parent is
			// cleared first.
			if (b.getParent() != null) {
				((ViewGroup) b.getParent()).removeView(b);
			}
			// Width 0 with weight 1 splits the bar evenly among the buttons, while each line keeps
			// its 1 px.
			buttonBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// With no buttons, the bar and its top line are both gone, and only the content shows.
		int bar = buttonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE;
		buttonBar.setVisibility(bar);
		buttonLine.setVisibility(bar);
		dialog.show();
	}

	public void dismiss() {
		// The check makes a second dismiss harmless, e.g. when a button's listener has already
		// closed the dialog before the wrapper does.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void hide() {
		dialog.hide();
	}
}
