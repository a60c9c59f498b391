/*
 * Carries an item id, an integer item type and a pid with plain accessors. The three constants
 * hold the matching key names as strings.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class GoBuy implements Serializable{
	public static final String ITEMID = "itemid";
	public static final String ITEMTYPE = "itemtype";
	public static final String PID = "pid";
	private String itemid;
	private int itemtype;
	private String pid;
	public String getItemid() {
		return itemid;
	}
	public int getItemtype() {
		return itemtype;
	}
	public String getPid() {
		return pid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
}
