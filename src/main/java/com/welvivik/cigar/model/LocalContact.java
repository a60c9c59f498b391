package com.welvivik.cigar.model;

/**
 * A name and phone number read from the device's (or SIM's) contacts.
 */
public class LocalContact {
	private String contactsName;
	private String contactsNumber;

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public void setContactsNumber(String contactsNumber) {
		this.contactsNumber = contactsNumber;
	}
}
