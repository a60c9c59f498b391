package com.welvivik.cigar.model;

/**
 * A topic name from the topic list (its "topicname").
 */
public class Sort {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
