/*
 * Holds invitation data: the inviteuid, an invite code, a share address, a title and content for
 * sharing, an integral amount and an invitenum count. Gson fills it from JSON through
 * getInviteDataFromJSONObject, matching fields to keys by exact name.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteData implements Serializable{
	public static final String INVITEDATA = "InviteData";
	private static final long serialVersionUID = -9147276765297004728L;
	
	private int inviteuid;
	private String invitecode;
	private String shareurl;
	private String inviteTitle;
	private String inviteContent;
	private int integral;
	private int invitenum;
	
	/**
	 * Turns the org.json object into text and lets Gson map it. Missing keys leave the ints at
	 * zero and the strings at null, and a type mismatch throws to the caller.
	 */
	public static final InviteData getInviteDataFromJSONObject(Gson gson, JSONObject obj){
		return gson.fromJson(obj.toString(),InviteData.class);
		
	}
	
	public int getIntegral() {
		return integral;
	}
	public String getInviteContent() {
		return inviteContent;
	}
	public String getInviteTitle() {
		return inviteTitle;
	}
	public String getInvitecode() {
		return invitecode;
	}
	public int getInvitenum() {
		return invitenum;
	}
	public int getInviteuid() {
		return inviteuid;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}
	public void setInviteTitle(String inviteTitle) {
		this.inviteTitle = inviteTitle;
	}
	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
	public void setInvitenum(int invitenum) {
		this.invitenum = invitenum;
	}
	public void setInviteuid(int inviteuid) {
		this.inviteuid = inviteuid;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
