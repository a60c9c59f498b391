/*
 * Index bar of the 27 labels A to Z and #, which turns each letter the finger reaches into a list
 * jump. setListView installs a callback that unwraps a header-wrapped adapter, looks the letter up
 * among the SectionIndexer's sections and scrolls to that section's first row. Letters without a
 * matching section leave the list where it is.
 */
package com.welvivik.cigar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * Index bar A-Z and # for a list whose adapter is a SectionIndexer: touching a letter jumps the
 * list to that letter's section, if the adapter has one.
 */
public class Sidebar extends SidebarEx {

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ArrayList<String> letters = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		letters.add("#");
		setSections(letters);
	}

	public void setListView(final ListView listView) {
		setCallback(new SidebarCallback() {
			@Override
			public void onSectionSelected(String letter) {
				ListAdapter adapter = listView.getAdapter();
				int offset = 0;
				// With header views, getAdapter returns the HeaderViewListAdapter wrapper, whose
				// rows are shifted by the header count. Example: 2 headers and a section starting
				// at wrapped position 5 gives setSelection(7).
				if (adapter instanceof HeaderViewListAdapter) {
					offset = listView.getHeaderViewsCount();
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (!(adapter instanceof SectionIndexer)) {
					return;
				}
				SectionIndexer indexer = (SectionIndexer) adapter;
				Object[] sections = indexer.getSections();
				for (int i = 0; i < sections.length; i++) {
					// The match uses String equality, so only sections that equal the letter
					// string jump the list.
					if (letter.equals(sections[i])) {
						listView.setSelection(indexer.getPositionForSection(i) + offset);
						return;
					}
				}
			}
		});
	}
}
