/*
 * Reads contacts into LocalContact objects holding a display name and a number, from either the
 * device contacts provider or the SIM card. Both readers query the ContentResolver, skip rows
 * without a number and close the cursor before returning. A null cursor or zero rows gives an
 * empty list.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welvivik.cigar.model.LocalContact;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {
	/**
	 * The order matters: readPhoneContacts looks columns up by these names, while readSimContacts
	 * reads positions 0 and 1 as name and number.
	 */
	private static String[] projection = new String[] {
	    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	    ContactsContract.CommonDataKinds.Phone.NUMBER,
	    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
	    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
	};

	/**
	 * The Phone table has one row per number, so a contact with two numbers comes back as two
	 * entries that share a name.
	 */
	public static List<LocalContact> readPhoneContacts(Context context) {
		List<LocalContact> contacts = new ArrayList<LocalContact>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				final int phoneNumberIndex = cursor
						.getColumnIndex(projection[1]);
				String phoneNumber = cursor.getString(phoneNumberIndex);
				// Rows with an empty number are skipped, but a row with a number and a null name
				// is kept.
				if(TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				final int nameIndex = cursor.getColumnIndex(projection[0]);
				final String name = cursor.getString(nameIndex);
				LocalContact contact = new LocalContact();
				contact.setContactsName(name);
				contact.setContactsNumber(phoneNumber);
				contacts.add(contact);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}

	public static List<LocalContact> readSimContacts(Context context) {
		List<LocalContact> contacts = new ArrayList<LocalContact>();

		// Queries the SIM contacts URI with the same projection as the phone reader.
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://icc/adn"),
				projection, null, null, null);

		if (cursor != null) {
			cursor.getColumnNames();
		}
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Columns are read by position here, not looked up by name, so the cursor must put
				// the name first and the number second.
				String phoneNumber = cursor.getString(1);
				if(TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				String name = cursor.getString(0);
				LocalContact contact = new LocalContact();
				contact.setContactsName(name);
				contact.setContactsNumber(phoneNumber);
				contacts.add(contact);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}
}
