/*
 * Holds one display entry as plain strings: two titles, an image address, a command with its type,
 * a content type, share data and a time status. Instances come from getFocusItemFromJSONObject,
 * which passes the JSON text to Gson. The class is Serializable, so a whole instance can be passed
 * between components.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class FocusItem implements Serializable{
	private static final long serialVersionUID = 3358866618330212626L;
	public static final String FOCUSITEM = "focusItem";
	
	private String title;
	private String title2;
	private String picurl;
	private String execcmd;
	private String exectype;
	private String contype;
	private String htmlShareData;
	private String timeStatus;
	
	/**
	 * Turns the org.json object back into text and lets Gson fill the fields whose names match its
	 * keys exactly. A key spelled differently is ignored, and its field stays null. A malformed or
	 * mismatched value makes Gson throw, and this method does not catch it.
	 */
	public static final FocusItem getFocusItemFromJSONObject(Gson gson, JSONObject obj){
		return gson.fromJson(obj.toString(),FocusItem.class);
	}
	
	public String getContype() {
		return contype;
	}
	public String getExeccmd() {
		return execcmd;
	}
	public String getExectype() {
		return exectype;
	}
	public String getHtmlShareData() {
		return htmlShareData;
	}
	public String getPicurl() {
		return picurl;
	}
	public String getTimeStatus() {
		return timeStatus;
	}
	public String getTitle() {
		return title;
	}
	public String getTitle2() {
		return title2;
	}
	public void setContype(String contype) {
		this.contype = contype;
	}
	public void setExeccmd(String execcmd) {
		this.execcmd = execcmd;
	}
	public void setExectype(String exectype) {
		this.exectype = exectype;
	}
	public void setHtmlShareData(String htmlShareData) {
		this.htmlShareData = htmlShareData;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public void setTimeStatus(String timeStatus) {
		this.timeStatus = timeStatus;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
}
