/*
 * Shows contacts in a list grouped under letter headers, supports fast-scroll sections and
 * name-prefix filtering, and acts on a row tap. The ArrayAdapter's backing list is the one passed
 * in, kept as contacts, while allContacts is a private snapshot taken at construction. The filter
 * searches the snapshot, and publishResults rewrites the backing list in place. getSections
 * rebuilds the two section maps that getPositionForSection and getSectionForPosition read, so it
 * has to run before either lookup. What a tap does depends on mode.
 */
package com.welvivik.cigar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvivik.cigar.model.Contact;
import com.welvivik.cigar.ui.AtContactActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.BitmapUtilsHolder;
import com.welvivik.cigar.widget.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * One of MODE_AT or MODE_PROFILE; it decides what a row tap does.
	 */
	private int mode;

	public static final int MODE_AT = 0;
	public static final int MODE_PROFILE = 1;

	private BitmapUtils imageLoader;

	public ContactFilter contactFilter;
	/**
	 * Maps a section index to the first list position of that section. getSections fills it.
	 */
	private SparseIntArray sectionStarts;
	/**
	 * Maps a list position to its section index. getSections fills it.
	 */
	private SparseIntArray positionToSection;
	private int layoutId;
	List<Contact> contacts;
	/**
	 * Copy of the initial contacts. The filter always searches this copy, so clearing contacts in
	 * publishResults does not lose the source data.
	 */
	List<Contact> allContacts;

	List<String> sectionLetters;

	@SuppressLint("SdCardPath")
	public ContactAdapter(Context context, int layoutId, List<Contact> object, int mode) {
		super(context, layoutId, object);
		this.context = context;
		this.layoutId = layoutId;
		// This is the same list instance as the ArrayAdapter's backing list, which is what lets
		// publishResults change what the adapter shows.
		this.contacts = object;
		allContacts = new ArrayList<Contact>();
		allContacts.addAll(object);
		inflater = LayoutInflater.from(context);

		if (imageLoader == null) {
			imageLoader = BitmapUtilsHolder.getBitmapUtils(context);
		}
		this.mode = mode;
	}

	public int getCount() {
		return super.getCount();
	}

	@Override
	public Filter getFilter() {
		if (contactFilter == null) {
			contactFilter = new ContactFilter(contacts);
		}
		return contactFilter;
	}

	@Override
	public int getPositionForSection(int section) {
		// Reads the map built by getSections. A section with no entry yields 0, since
		// SparseIntArray.get returns 0 for missing keys.
		return sectionStarts.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionToSection.get(position);
	}

	@Override
	public Object[] getSections() {
		// Section 0 is always the search header string and owns position 0, whatever that item's
		// letter is. Each later position starts a new section when its sort letter differs from
		// the last section added. Example: letters x, A, A, B give sections [header, A, B],
		// sectionStarts {0:0, 1:1, 2:3} and positionToSection {0:0, 1:1, 2:1, 3:2}.
		sectionStarts = new SparseIntArray();
		positionToSection = new SparseIntArray();
		int count = getCount();
		sectionLetters = new ArrayList<String>();
		sectionLetters.add(getContext().getString(R.string.search_header));
		sectionStarts.put(0, 0);
		positionToSection.put(0, 0);
		for (int i = 1; i < count; i++) {
			String letter = getItem(i).getSortLetters();

			int section = sectionLetters.size() - 1;
			if (sectionLetters.get(section) != null && !sectionLetters.get(section).equals(letter)) {
				sectionLetters.add(letter);
				section++;
				sectionStarts.put(section, i);
			}
			positionToSection.put(i, section);
		}
		return sectionLetters.toArray(new String[sectionLetters.size()]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}

		CircleImageView image = (CircleImageView) convertView
				.findViewById(R.id.iv_avatar);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView headerView = (TextView) convertView.findViewById(R.id.header);
		View temp = convertView.findViewById(R.id.view_temp);

		final Contact contact = getItem(position);
		if (contact == null) {
			Log.d("ContactAdapter", position + "");
		}
		String letter = contact.getSortLetters();
		final String name = contact.getName();
		final String avatar = contact.getAvatar();
		// A header shows on the top row, or where the sort letter changes from the row above. An
		// empty letter hides it, and so does a null letter below the top row.
		if (position == 0 || (letter != null && !letter.equals(getItem(position-1).getSortLetters()))) {
			if ("".equals(letter)) {
				headerView.setVisibility(View.GONE);
				temp.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.VISIBLE);
				headerView.setText(letter);
				temp.setVisibility(View.VISIBLE);
			}
		} else {
			headerView.setVisibility(View.GONE);
			temp.setVisibility(View.GONE);
		}
		nameView.setText(name);
		// Glide.clear stops any pending load for this recycled view, so an earlier row's avatar
		// cannot land over the default image.
		if (!TextUtils.isEmpty(avatar))
			com.bumptech.glide.Glide.with(context).load(avatar).into(image);
		else {
			com.bumptech.glide.Glide.clear(image);
			image.setImageResource(R.drawable.ic_user_avatar);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In MODE_AT the context must be an AtContactActivity. The tapped name goes back
				// as the at_name extra and that activity finishes.
				if (mode == MODE_AT) {
					Intent intent = new Intent();
					intent.putExtra("at_name", contact.getName());
					((AtContactActivity) context).setResult(Activity.RESULT_OK, intent);
					((AtContactActivity) context).finish();
				} else {
					ActivityNavigator.openMemberPosts(context, contact.getId(), contact.getName());
				}
			}
		});
		return convertView;
	}

	@Override
	public Contact getItem(int position) {
		return super.getItem(position);
	}

	private class ContactFilter extends Filter {

		List<Contact> contacts = null;

		public ContactFilter(List<Contact> contacts) {
			this.contacts = contacts;
		}

		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (contacts == null) {
				contacts = new ArrayList<Contact>();
			}

			if (prefix == null || prefix.length() == 0) {
				results.values = allContacts;
				results.count = allContacts.size();

			} else {
				String prefixString = prefix.toString();
				// This searches the full original list, so every prefix is matched against
				// all contacts rather than the previous result.
				final int count = allContacts.size();
				final List<Contact> newValues = new ArrayList<Contact>();
				for (int i = 0; i < count; i++) {
					final Contact contact = allContacts.get(i);
					final String name;
					name = contact.getName();
					if (name.startsWith(prefixString)) {// 匹配首字符
						newValues.add(contact);
					} else {
						final String[] words = name.split(" ");
						final int wordCount = words.length;
						for (int k = 0; k < wordCount; k++) {
							final String word = words[k];
							if (word.startsWith(prefixString)) {
								newValues.add(contact);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			// Clears and refills the backing list in place. results.values is either allContacts
			// or a new list, never this backing list, so clearing first does not empty the source.
			ContactAdapter.this.contacts.clear();
			ContactAdapter.this.contacts.addAll((List<Contact>) results.values);
			// An empty result invalidates the data set instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
