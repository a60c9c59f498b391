/*
 * A TextView that reports a touch as handled only when a clickable span under the finger took it,
 * so taps on plain text fall through to the parent. onTouchEvent clears touchConsumed, runs the
 * superclass, and SpanLinkMovementMethod sets the flag when it hits a span. The nested movement
 * method also highlights the pressed span and fires its click on release.
 */
package com.welvivik.cigar.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class FixTouchConsumeTextView extends TextView {
	/**
	 * When true, onTouchEvent returns touchConsumed; when false it returns the superclass result.
	 */
	boolean consumeTouchOnly = true;

	public FixTouchConsumeTextView(Context context) {
		super(context);
	}

	public FixTouchConsumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixTouchConsumeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set by SpanLinkMovementMethod while super.onTouchEvent runs; reset before each event.
	 */
	boolean touchConsumed;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchConsumed = false;
		boolean ret = super.onTouchEvent(event);
		return consumeTouchOnly ? touchConsumed : ret;
	}

	// Never reports focusable content.
	@Override
	public boolean hasFocusable() {
		return false;
	}

	/**
	 * Wraps the parsed HTML in a SpannableStringBuilder so the view holds a mutable Spannable that
	 * spans can be added to.
	 */
	public void setTextViewHTML(String html) {
		Spanned spanned = Html.fromHtml(html);
		setText(new SpannableStringBuilder(spanned));
	}

	/**
	 * One shared instance is created lazily on first getInstance call.
	 */
	public static class SpanLinkMovementMethod extends LinkMovementMethod {
		static SpanLinkMovementMethod instance;

		public static SpanLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new SpanLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to text-layout coordinates by subtracting padding and
				// adding scroll. The line and character offset under the finger then come from the
				// layout.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] links = buffer.getSpans(off, off,
						ClickableSpan.class);

				// Only the first span at the offset is used. On UP it fires and is covered with a
				// transparent background to drop the highlight. On DOWN it gets a light-gray
				// background and its range is selected.
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
						buffer.setSpan(new BackgroundColorSpan(0),
								buffer.getSpanStart(links[0]),
								buffer.getSpanEnd(links[0]),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (action == MotionEvent.ACTION_DOWN) {
						buffer.setSpan(
								new BackgroundColorSpan(Color.LTGRAY),
								buffer.getSpanStart(links[0]),
								buffer.getSpanEnd(links[0]),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Selection.setSelection(buffer,
								buffer.getSpanStart(links[0]),
								buffer.getSpanEnd(links[0]));
					}
					if (widget instanceof FixTouchConsumeTextView) {
						((FixTouchConsumeTextView) widget).touchConsumed = true;
					}
					return true;
				} else {
					// No span here: the selection is cleared, Touch still handles scrolling, and
					// false keeps the event unclaimed.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// MOVE, CANCEL and other actions go straight to Touch for scrolling.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}

}
