/*
 * Parses a record tied to wine_id and uid with Gson. It then rebuilds the nested userData through
 * Relation's own parser and copies the record's top-level isFocus onto that user.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class WineCorrect implements Serializable {

	private static final long serialVersionUID = -7234084835377519426L;
	
	private int wine_id;
	private int uid;
	private String rtype;
	private long posttime;
	private long successtime;
	private Relation userData;
	private int isFocus;
	
	public final static WineCorrect getWineCorrectFromJSONObject(Gson gson,JSONObject jsonObject){
		WineCorrect wineCorrect = gson.fromJson(jsonObject.toString(), WineCorrect.class);
		JSONObject userObject = jsonObject.optJSONObject("userData");//报错人
		// Both checks are needed: without the JSON object there is nothing to parse, and without a
		// parsed record there is nothing to attach it to. In either case the Gson result is
		// returned unchanged.
		if(wineCorrect != null && userObject != null){
			Relation user = Relation.getUserFromJSONObject(gson, userObject);
			// isFocus comes from the outer record, not the nested user JSON, so the user's value
			// mirrors the outer field and overrides anything parsed inside userData.
			user.setIsFocus(wineCorrect.getIsFocus());
			wineCorrect.setUserData(user);
		}
		return wineCorrect;
	}
	
	public int getIsFocus() {
		return isFocus;
	}
	public long getPosttime() {
		return posttime;
	}
	public String getRtype() {
		return rtype;
	}
	public long getSuccesstime() {
		return successtime;
	}
	public int getUid() {
		return uid;
	}
	public Relation getUserData() {
		return userData;
	}
	public int getWine_id() {
		return wine_id;
	}
	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}
	public void setPosttime(long posttime) {
		this.posttime = posttime;
	}
	public void setRtype(String rtype) {
		this.rtype = rtype;
	}
	public void setSuccesstime(long successtime) {
		this.successtime = successtime;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUserData(Relation userData) {
		this.userData = userData;
	}
	public void setWine_id(int wine_id) {
		this.wine_id = wine_id;
	}
}
