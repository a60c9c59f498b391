/*
 * Parses one cigar record from server JSON into a Cigar, which extends BaseObject with image
 * lists, attribute pairs, the user's own rating, descriptive strings and six scores.
 * getWineFromJSONObject reads the fields in a fixed order. It hands nested parts to the KV, MyRate
 * and ShareData parsers and builds the two image lists itself. Any exception is logged and the
 * partly filled object is still returned, so fields after the failure point keep their defaults.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cigar extends BaseObject implements Serializable {
	public static final String Cigar = "cigar";
	private static final long serialVersionUID = -7955716973931900706L;
	/**
	 * Starts as an empty list and is replaced only when the JSON has a non-empty attrList array,
	 * so a cigar without attributes returns an empty list, not null.
	 */
	private ArrayList<KV> attrList = new ArrayList<KV>();
	private List<ImageDataList> imgdatalist;
	private List<String> imglist;
	private MyRate myRate;
	
	private float scoreTotal;
	private float scoreBurn;
	private float scoreSweet;
	private float scoreBlock;
	private float scoreShape;
	private float scoreSmell;
	private String area;
	private String brand;
	private String mark;
	private String size;
	private String width;
	private String length;

	/**
	 * The opt getters fall back to 0 or an empty string for missing keys, so an absent value
	 * cannot be told apart from a real zero.
	 */
	public static final Cigar getWineFromJSONObject(Gson g, JSONObject obj) {
		Cigar cigar = new Cigar();
		try {
			cigar.setId(obj.optInt("id"));
			cigar.setTitle(obj.optString("title"));
			cigar.setTitle2(obj.optString("title2"));
			cigar.setLitpic(obj.optString("litpic"));
			
			cigar.setContent_body(obj.optString("content_body"));
			JSONArray imgdatalist = obj.optJSONArray("imgdatalist");
			List<ImageDataList> list = new ArrayList<ImageDataList>();
			if (imgdatalist != null && imgdatalist.length() > 0) {
				for (int i = 0; i < imgdatalist.length(); i++) {
					ImageDataList imgData = new ImageDataList();
					// Unlike the opt calls, getString and getInt throw when an entry lacks
					// filepath, imgwidth or imgheight. The catch below then ends the whole parse,
					// leaving imgdatalist and every later field unset.
					imgData.setFilepath(imgdatalist.getJSONObject(i).getString(
							"filepath"));
					imgData.setImgwidth(imgdatalist.getJSONObject(i).getInt(
							"imgwidth"));
					imgData.setImgheight(imgdatalist.getJSONObject(i).getInt(
							"imgheight"));
					list.add(imgData);
				}
			}
			cigar.setImgdatalist(list);

			JSONArray imgList = obj.optJSONArray("imglist");
			List<String> listImage = new ArrayList<String>();
			if (imgList != null && imgList.length() > 0) {
				for (int i = 0; i < imgList.length(); i++) {
					listImage.add((imgList.getString(i)));
				}
			}
			cigar.setImglist(listImage);
			JSONArray json = obj.optJSONArray("attrList");
			// KV parsing runs only for a non-empty array; otherwise the field keeps its initial
			// empty list.
			if (json != null && json.length() > 0)
				cigar.setAttrList(KV.getKVListFromJSONObject(g, json));
			
			//myCritics
			JSONObject critics = obj.optJSONObject("myCritics");
			// myRate stays null when myCritics is absent.
			if(critics!=null) cigar.setMyRate(MyRate.getCigarRateFromJSONObject(g, critics));
			
			cigar.setIsFav(obj.optInt("isFav"));
			cigar.setIsPraise(obj.optInt("isPraise"));
			// shareurl is written only when the key exists; otherwise the value already on the
			// object stays.
			if(obj.has("shareurl"))
				cigar.setShareurl(obj.optString("shareurl"));
			cigar.setReptimes(obj.optInt("reptimes"));
			cigar.setPraisetimes(obj.optInt("praisetimes"));
			
			
			
			
			// Field names differ from the JSON keys: area comes from "region", width from
			// "diameter", size from "inches" and mark from "ring_diameter".
			cigar.setArea(obj.optString("region"));
			cigar.setBrand(obj.optString("brand"));
			cigar.setLength(obj.optString("length"));
			cigar.setWidth(obj.optString("diameter"));
			cigar.setSize(obj.optString("inches"));
			cigar.setMark(obj.optString("ring_diameter"));

			// optDouble yields NaN for a missing or non-numeric key, and the float cast keeps it
			// NaN. scoreBlock reads resistance_score, scoreShape exterior_score, scoreSmell
			// taste_score, scoreSweet aroma_score and scoreTotal colligate_score.
			cigar.setScoreBlock((float)obj.optDouble("resistance_score"));
			cigar.setScoreBurn((float)obj.optDouble("burn_score"));
			cigar.setScoreShape((float)obj.optDouble("exterior_score"));
			cigar.setScoreSmell((float)obj.optDouble("taste_score"));
			cigar.setScoreSweet((float)obj.optDouble("aroma_score"));
			cigar.setScoreTotal((float)obj.optDouble("colligate_score"));
			
			

			// date is filled from "seeTime", separately from posttime.
			cigar.setDate(obj.optLong("seeTime"));
			cigar.setPosttime(obj.optLong("posttime"));
			
			JSONObject shareData = obj.optJSONObject("shareData");
			if(shareData!=null) cigar.setShareData(ShareData.getShareDataFromJSONObject(g, shareData));
		} catch (Exception e) {
			// The error is only logged; the caller gets the object with whatever fields were set
			// before the exception.
			NetworkUtils.log("Wine parse error:" + e.getMessage());
		}

		return cigar;
	}

	public String getArea() {
		return area;
	}


	public ArrayList<KV> getAttrList() {
		return attrList;
	}

	public String getBrand() {
		return brand;
	}

	public List<ImageDataList> getImgdatalist() {
		return imgdatalist;
	}

	public List<String> getImglist() {
		return imglist;
	}

	public String getLength() {
		return length;
	}

	public String getMark() {
		return mark;
	}

	


	public MyRate getMyRate() {
		return myRate;
	}

	
	


	public float getScoreBlock() {
		return scoreBlock;
	}


	public float getScoreBurn() {
		return scoreBurn;
	}

	public float getScoreShape() {
		return scoreShape;
	}


	public float getScoreSmell() {
		return scoreSmell;
	}


	public float getScoreSweet() {
		return scoreSweet;
	}
 
	public float getScoreTotal() {
		return scoreTotal;
	}

	public String getSize() {
		return size;
	}

	public String getWidth() {
		return width;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAttrList(ArrayList<KV> attrList) {
		this.attrList = attrList;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setImgdatalist(List<ImageDataList> imgdatalist) {
		this.imgdatalist = imgdatalist;
	}

	public void setImglist(List<String> imglist) {
		this.imglist = imglist;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	

	public void setMyRate(MyRate myRate) {
		this.myRate = myRate;
	}

	


	public void setScoreBlock(float scoreBlock) {
		this.scoreBlock = scoreBlock;
	}

	public void setScoreBurn(float scoreBurn) {
		this.scoreBurn = scoreBurn;
	}

	public void setScoreShape(float scoreShape) {
		this.scoreShape = scoreShape;
	}

	public void setScoreSmell(float scoreSmell) {
		this.scoreSmell = scoreSmell;
	}

	public void setScoreSweet(float scoreSweet) {
		this.scoreSweet = scoreSweet;
	}

	public void setScoreTotal(float scoreTotal) {
		this.scoreTotal = scoreTotal;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
