/*
 * Holds a lot's title, id, time status and reminder flag for an alert. Gson builds it entirely
 * from a JSON object, so the field names title, id, timeStatus and isRemind are also the expected
 * JSON keys.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class AuctionAlertData implements Serializable {

	private static final long serialVersionUID = -1930599567635926684L;
	public static final String statusNotStart = "notstart";
	public static final String statusCurrent = "current";
	/**
	 * The timeStatus values are plain strings, so compare them with equals, since a status read by
	 * Gson is a separate String instance.
	 */
	public static final String statusIsover = "isover";
	
	private String title;
	private int id;
	private String timeStatus;  // 可选的值有，notstart 未开始，current 当前时间，isover 结束 
	private int isRemind;
	
	/**
	 * Missing keys leave id and isRemind at 0 and the strings null; unknown keys are ignored.
	 */
	public static final AuctionAlertData geAuctionAlertDataFromJSONObject(Gson gson, JSONObject jsonObject) {
		AuctionAlertData auctionAlertData = gson.fromJson(jsonObject.toString(), AuctionAlertData.class);
		return auctionAlertData;
	}
	
	public int getId() {
		return id;
	}
	public int getIsRemind() {
		return isRemind;
	}
	public String getTimeStatus() {
		return timeStatus;
	}
	public String getTitle() {
		return title;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}
	public void setTimeStatus(String timeStatus) {
		this.timeStatus = timeStatus;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
