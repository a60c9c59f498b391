package com.welvivik.cigar.model;

/**
 * A city of the district list (its upid is the province id). Fields are the keys of the district
 * data: id, name, level, upid, findid, hassub.
 */
public class City {
	private int id;
	private String name;
	private int level;
	private int upid;
	private String findid;
	private int hassub;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setUpid(int upid) {
		this.upid = upid;
	}

	public void setFindid(String findid) {
		this.findid = findid;
	}

	public void setHassub(int hassub) {
		this.hassub = hassub;
	}
}
