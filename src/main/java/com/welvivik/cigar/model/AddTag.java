package com.welvivik.cigar.model;

/**
 * A tag name offered for picture tags and topics.
 */
public class AddTag {
	private String name;

	public AddTag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
