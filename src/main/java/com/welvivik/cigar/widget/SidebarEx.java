package com.welvivik.cigar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical index bar (A, B, C...). Sliding a finger over it reports each section reached, and
 * lifting the finger reports the release; the screen then jumps its list and shows or hides its
 * floating letter.
 */
public class SidebarEx extends View {

	/**
	 * The screens override one name for each of the two events. Each name passes on to the next,
	 * so whichever one a screen overrides is reached.
	 */
	public static abstract class SidebarCallback {
		public void onSectionTouched(String section) {
			onSectionSelected(section);
		}

		public void onSectionSelected(String section) {
		}

		public void onSectionReleased() {
			onSectionCleared();
		}

		public void onSectionCleared() {
			onTouchReleased();
		}

		public void onTouchReleased() {
			onHide();
		}

		public void onHide() {
		}
	}

	private ArrayList<String> sections = new ArrayList<String>();
	private SidebarCallback callback;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float maxSlot;
	private int touched = -1;

	public SidebarEx(Context context) {
		this(context, null);
	}

	public SidebarEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		maxSlot = 18 * density;
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(ArrayList<String> sections) {
		this.sections = sections;
	}

	public void setCallback(SidebarCallback callback) {
		this.callback = callback;
	}

	/** Each section gets a slot of at most 18dp; the column of slots is centred vertically. */
	private float slot() {
		return Math.min(maxSlot, getHeight() / (float) Math.max(1, sections.size()));
	}

	private float top() {
		return (getHeight() - slot() * sections.size()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touched >= 0) {
			canvas.drawColor(0x22000000);
		}
		float slot = slot();
		float top = top();
		for (int i = 0; i < sections.size(); i++) {
			paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
			paint.setFakeBoldText(i == touched);
			float baseline = top + slot * i + (slot - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(sections.get(i), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sections.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int index = (int) ((event.getY() - top()) / slot());
				index = Math.max(0, Math.min(sections.size() - 1, index));
				if (index != touched) {
					touched = index;
					if (callback != null) {
						callback.onSectionTouched(sections.get(index));
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touched = -1;
				if (callback != null) {
					callback.onSectionReleased();
				}
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}
}
