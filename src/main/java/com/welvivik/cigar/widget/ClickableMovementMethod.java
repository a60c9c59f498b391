package com.welvivik.cigar.widget;

import android.text.method.MovementMethod;

/**
 * Movement method for texts with clickable spans (mentions, links): the one of
 * FixTouchConsumeTextView, which clicks a span under the finger and leaves other touches alone.
 */
public class ClickableMovementMethod {

	public static MovementMethod getInstance() {
		return FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance();
	}
}
