package com.welvivik.cigar.model;

/**
 * An entry of the keyboard's function panel: its position, icon name and label.
 */
public class AppBean {
	private int id;
	private String icon;
	private String funcName;

	public void setId(int id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
}
