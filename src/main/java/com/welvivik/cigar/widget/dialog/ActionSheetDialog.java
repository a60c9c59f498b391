/*
 * Builds a bottom sheet of choices in code. Callers add items with addItem, then call show, which
 * runs build, which runs setup. setup creates the dialog once; build refills the item panel from
 * the item list on every show. Rows keep the order they were added in. Each row's click dismisses
 * the dialog and then calls that item's listener with the row's index. The cancel button under the
 * panel only dismisses. The item list is kept between shows, so items added after one show also
 * appear in the next.
 */
package com.welvivik.cigar.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sheet of choices that slides up from the bottom, with a cancel button under it. Tapping an
 * item closes the sheet and tells the item's listener its position (from 0).
 */
public class ActionSheetDialog {

	/**
	 * Item text colors as ARGB ints; the cancel button always uses Blue.
	 */
	public enum SheetItemColor {
		Blue(0xFF037BFF), Grey(0xFF8F8F8F);

		final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onItemClick(int which);
	}

	private final Context context;
	/**
	 * Pixels per dp, read once; every size below multiplies it, e.g. a 48 dp row at density 2.0 is
	 * 96 px tall.
	 */
	private final float density;
	/**
	 * Only grows: nothing here removes items, so every show lists all items added so far.
	 */
	private final ArrayList<SheetItem> items = new ArrayList<SheetItem>();
	private Dialog dialog;
	private LinearLayout itemsLayout;

	public ActionSheetDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public void addItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
		items.add(new SheetItem(text, color, listener));
	}

	private static class SheetItem {
		final String text;
		final SheetItemColor color;
		final OnSheetItemClickListener listener;

		SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}

	/**
	 * A fresh drawable per call gives the item panel and the cancel button separate backgrounds,
	 * each with a white fill and 10 dp corners.
	 */
	private GradientDrawable panel() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * density);
		return bg;
	}

	/** Makes the dialog with an empty sheet and the cancel button; once. */
	public void setup() {
		// build calls setup on every show, so this guard keeps later calls from making a new
		// Dialog and replacing itemsLayout each time.
		if (dialog != null) {
			return;
		}
		int pad = (int) (8 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundDrawable(panel());
		root.addView(itemsLayout);
		TextView cancel = item("取消", SheetItemColor.Blue.color);
		cancel.setBackgroundDrawable(panel());
		cancel.getPaint().setFakeBoldText(true);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
		lp.topMargin = pad;
		root.addView(cancel, lp);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// The transparent window background lets the root's padding show as a gap around the two
		// rounded panels. The window sits at the bottom at full width and slides in with the
		// input-method animation.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
	}

	private TextView item(String text, int color) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextSize(18);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	/** Puts the items added so far into the sheet, with lines between them. */
	public void build() {
		setup();
		// Clearing first keeps rows from doubling when show is called more than once.
		itemsLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// Copied per pass so each click reports its own position, e.g. the third item reports
			// 2.
			final int which = i;
			final SheetItem item = items.get(i);
			// A 1 px divider goes before every item but the first, so n items get n - 1 lines.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView t = item(item.text, item.color.color);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs. The listener is called
					// without a null check, so addItem needs a non-null one.
					dialog.dismiss();
					item.listener.onItemClick(which);
				}
			});
			itemsLayout.addView(t, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		}
	}

	/**
	 * Rows are rebuilt from the current item list before each show.
	 */
	public void show() {
		build();
		dialog.show();
	}
}
