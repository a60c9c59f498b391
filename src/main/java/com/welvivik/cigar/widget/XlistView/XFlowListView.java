/*
 * Shows any adapter as rows of equal-width cells by wrapping it in RowAdapter when it is set. Each
 * row is a horizontal LinearLayout that holds columnNumber of the wrapped adapter's item views,
 * with blank Spaces after the last item. Data changes of the wrapped adapter are relayed to the
 * list through the row adapter.
 */
package com.welvivik.cigar.widget.XlistView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Space;

/**
 * XListView that lays the adapter's items out in rows of columnNumber cells of equal width.
 */
public class XFlowListView extends XListView {

	public interface OnFlowRefreshListener extends XListViewListener {
	}

	private int columnNumber = 2;

	public XFlowListView(Context context) {
		super(context);
	}

	public XFlowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes effect at the next setAdapter. */
	public void setColumnNumber(int columnNumber) {
		// Counts below 1 become 1, which keeps the row arithmetic from dividing by zero.
		this.columnNumber = Math.max(1, columnNumber);
	}

	public void addHeader(View header) {
		addHeaderView(header);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The current column count is copied into the row adapter, and a null adapter passes
		// through unwrapped.
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter, columnNumber));
	}

	/** One list row per columns items; follows the wrapped adapter's changes. */
	private static class RowAdapter extends BaseAdapter {
		private final ListAdapter items;
		private final int columns;

		private final DataSetObserver relay = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
		private int observers;

		RowAdapter(ListAdapter items, int columns) {
			this.items = items;
			this.columns = columns;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			// The wrapped adapter gets a single relay observer however many observers watch the
			// rows: it is added with the first and removed with the last.
			if (observers++ == 0) {
				items.registerDataSetObserver(relay);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (--observers == 0) {
				items.unregisterDataSetObserver(relay);
			}
		}

		@Override
		public int getCount() {
			// Ceiling division, for example 5 items in 2 columns give (5 + 1) / 2 = 3 rows, the
			// last holding one item.
			return (items.getCount() + columns - 1) / columns;
		}

		@Override
		public Object getItem(int row) {
			// A row stands for the item in its first cell.
			return items.getItem(row * columns);
		}

		@Override
		public long getItemId(int row) {
			// Row ids are the row positions themselves.
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView
					: new LinearLayout(parent.getContext());
			for (int c = 0; c < columns; c++) {
				int i = row * columns + c;
				// The cell already at this column of a recycled row is passed back to the wrapped
				// adapter for reuse, unless it is a Space that this class made.
				View old = c < line.getChildCount() ? line.getChildAt(c) : null;
				// Cells past the last item are blank spaces that keep the others at their width.
				View cell = i < items.getCount() ? items.getView(i, old instanceof Space ? null : old, line)
						: old instanceof Space ? old : new Space(parent.getContext());
				// The row only changes when the cell differs from the one in place. The new cell
				// takes the old one's column, with width 0 and weight 1 so that all columns share
				// the width equally.
				if (cell != old) {
					if (old != null) {
						line.removeViewAt(c);
					}
					line.addView(cell, c, new LinearLayout.LayoutParams(0,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
			}
			return line;
		}
	}
}
