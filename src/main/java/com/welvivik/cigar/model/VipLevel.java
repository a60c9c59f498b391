/*
 * Holds one level's key, name, arming and growth bounds, which Gson fills by matching JSON keys to
 * field names. Unlike the other models here it is not Serializable, so it cannot travel as a
 * Serializable Intent extra.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

public class VipLevel {
	
	private String arming;
	private String key;
	private int maxGrowth;
	private int minGrowth;
	private String name;
	
	public final static VipLevel getVipLevelFromJSONObject(Gson gson,JSONObject jsonObject){
		return gson.fromJson(jsonObject.toString(), VipLevel.class);
	}
	
	public String getArming() {
		return arming;
	}
	public String getKey() {
		return key;
	}
	public int getMaxGrowth() {
		return maxGrowth;
	}
	public int getMinGrowth() {
		return minGrowth;
	}
	public String getName() {
		return name;
	}
	public void setArming(String arming) {
		this.arming = arming;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setMaxGrowth(int maxGrowth) {
		this.maxGrowth = maxGrowth;
	}
	public void setMinGrowth(int minGrowth) {
		this.minGrowth = minGrowth;
	}
	public void setName(String name) {
		this.name = name;
	}
}
