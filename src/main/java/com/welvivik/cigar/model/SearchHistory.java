package com.welvivik.cigar.model;

/**
 * A search keyword kept in the local database (xUtils DbUtils, one row per keyword) and shown as
 * a tag button; listed newest first by date.
 */
public class SearchHistory extends ButtonTag {
	private long date;

	public void setDate(long date) {
		this.date = date;
	}
}
