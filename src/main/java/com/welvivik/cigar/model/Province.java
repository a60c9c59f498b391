package com.welvivik.cigar.model;

import java.io.Serializable;

/**
 * A province of the district list (upid 0); passed to the city picker. Fields are the keys of
 * the district data: id, name, level, upid, findid, hassub.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 4403918271519635170L;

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
