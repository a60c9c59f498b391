/*
 * Builds a card from JSON. Gson fills the plain fields by name, then noteImg is rebuilt by hand
 * from the nested "noteImg" object, reading only the filepath, imgwidth and imgheight keys.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class VipCard implements Serializable {

	private static final long serialVersionUID = 8316362542320514197L;
	
	float boughtMoney;
	long buytime;
	String cardNum;
	long endtime;
	ImageDataList noteImg;
	float renewMoney;
	long serverTime;
	int svip_level;
	int validityYear;
	
	public final static VipCard getVipCardFromJSONObject(Gson gson,JSONObject lineObject){
		VipCard vipCard = gson.fromJson(lineObject.toString(), VipCard.class);
		// optJSONObject returns null when the key is missing or is not an object. In that case
		// noteImg keeps whatever Gson set, which is null if the key is absent.
		JSONObject noteImgObj = lineObject.optJSONObject("noteImg");
		if(noteImgObj != null){
			ImageDataList imageDataList = new ImageDataList();
			// Missing keys fall back to the opt defaults: "" for filepath and 0 for the width and
			// height. A sparse object therefore still yields an ImageDataList instead of failing.
			imageDataList.setFilepath(noteImgObj.optString("filepath"));
			imageDataList.setImgwidth(noteImgObj.optInt("imgwidth"));
			imageDataList.setImgheight(noteImgObj.optInt("imgheight"));
			// Replaces any noteImg that Gson built from the same object, so only the three keys
			// read above survive.
			vipCard.setNoteImg(imageDataList);
		}
		return vipCard;
	}
	
	public float getBoughtMoney() {
		return boughtMoney;
	}
	public long getBuytime() {
		return buytime;
	}
	public String getCardNum() {
		return cardNum;
	}
	public long getEndtime() {
		return endtime;
	}
	public ImageDataList getNoteImg() {
		return noteImg;
	}
	public float getRenewMoney() {
		return renewMoney;
	}
	public long getServerTime() {
		return serverTime;
	}
	public int getSvip_level() {
		return svip_level;
	}
	public int getValidityYear() {
		return validityYear;
	}
	public void setBoughtMoney(float boughtMoney) {
		this.boughtMoney = boughtMoney;
	}
	public void setBuytime(long buytime) {
		this.buytime = buytime;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public void setNoteImg(ImageDataList noteImg) {
		this.noteImg = noteImg;
	}
	public void setRenewMoney(float renewMoney) {
		this.renewMoney = renewMoney;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	public void setSvip_level(int svip_level) {
		this.svip_level = svip_level;
	}
	public void setValidityYear(int validityYear) {
		this.validityYear = validityYear;
	}
	
}
