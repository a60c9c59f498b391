/*
 * Holds one user rating with five part scores, a total, venue scores, text and images. It is built
 * from JSON by hand because several server keys differ from the field names, e.g. exterior_score
 * is stored in scoreShape. Missing keys are tolerated through opt getters. Only malformed image
 * entries can raise, which is logged and leaves the partly filled rating to be returned.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRate implements Serializable	{
	private static final long		serialVersionUID	= 1854748571312536912L;
	private float		scoreShape;
	private float		scoreBlock;
	private float		scoreBurn;
	private float		scoreSmell;
	private float		scoreSweet;
	private float 		scoreTotal;
	private int		id;
	private int			uid;
	private int 		cigar_id;
	private int			bar_id;
	private long		posttime;
	private String		content_body;
	private int	 		reptimes;
	private int			praisetimes;
	private List<ImageDataList>	imgdatalist;
	private float price_score ;	// 价格评分
	private float service_score ;	// 服务评分
	private float environment_score ; // 环境评分
	
	public static final String myRate = "myRate";
	
	public int getBar_id() {
		return bar_id;
	}
	
	public int getCigar_id(){
		return cigar_id;
	}
	

	public String getContent_body() {
		return content_body;
	}

	public float getEnvironment_score() {
		return environment_score;
	}

	public int getId() {
		return id;
	}

	public List<ImageDataList> getImgdatalist() {
		return imgdatalist;
	}

	public long getPosttime() {
		return posttime;
	}

	public int getPraisetimes() {
		return praisetimes;
	}

	public float getPrice_score() {
		return price_score;
	}

	public int getReptimes() {
		return reptimes;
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

	public float getService_score() {
		return service_score;
	}

	public int getUid() {
		return uid;
	}
	
	public void setBar_id(int bar_id) {
		this.bar_id = bar_id;
	}

	public void setCigar_id(int cigar_id){
		this.cigar_id = cigar_id;
	}

	
	public void setContent_body(String content_body) {
		this.content_body = content_body;
	}

	public void setEnvironment_score(float environment_score) {
		this.environment_score = environment_score;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgdatalist(List<ImageDataList> imgdatalist) {
		this.imgdatalist = imgdatalist;
	}

	public void setPosttime(long posttime) {
		this.posttime = posttime;
	}

	public void setPraisetimes(int praisetimes) {
		this.praisetimes = praisetimes;
	}

	public void setPrice_score(float price_score) {
		this.price_score = price_score;
	}

	public void setReptimes(int reptimes) {
		this.reptimes = reptimes;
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

	public void setService_score(float service_score) {
		this.service_score = service_score;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Score keys are read with optDouble, which yields NaN when a key is absent or not numeric, so
	 * an unrated part holds Float.NaN rather than 0, and any sum or comparison over scores must
	 * check for it. Integer, long and string keys default to 0, 0 and an empty string.
	 */
	public static final MyRate getCigarRateFromJSONObject(Gson gson,JSONObject jsonObject){
		// Starts null, but the object is created on the first line of the try, so callers still
		// get a MyRate when a later step fails.
		MyRate rate = null;
		try{
			rate = new MyRate();
			rate.setScoreShape((float)jsonObject.optDouble("exterior_score"));
			rate.setScoreBlock((float)jsonObject.optDouble("resistance_score"));
			rate.setScoreBurn((float)jsonObject.optDouble("burn_score"));
			rate.setScoreSmell((float)jsonObject.optDouble("taste_score"));
			rate.setScoreSweet((float)jsonObject.optDouble("aroma_score"));
			rate.setScoreTotal((float)jsonObject.optDouble("colligate_score"));
			// The server key baike_id is stored as cigar_id.
			rate.setCigar_id(jsonObject.optInt("baike_id"));
			rate.setBar_id(jsonObject.optInt("bar_id"));
			rate.setId(jsonObject.optInt("id"));
			rate.setUid(jsonObject.optInt("uid"));
			rate.setContent_body(jsonObject.optString("content_body"));
			rate.setPosttime(jsonObject.optLong("posttime"));
			rate.setReptimes(jsonObject.optInt("reptimes"));
			rate.setPraisetimes(jsonObject.optInt("praisetimes"));
			rate.setEnvironment_score((float)jsonObject.optDouble("environment_score"));
			rate.setPrice_score((float)jsonObject.optDouble("price_score"));
			rate.setService_score((float)jsonObject.optDouble("service_score"));
			// optJSONArray gives null for an absent or non-array value, and the guard below then
			// leaves imgs empty.
			JSONArray imgdatalist = jsonObject.optJSONArray("imgdatalist");
			List<ImageDataList> imgs = new  ArrayList<ImageDataList>();
			if(imgdatalist!=null&&imgdatalist.length()>0){
				// Each entry must carry filepath, imgwidth and imgheight. A missing one throws
				// JSONException, jumps to the catch and skips setImgdatalist, so imgdatalist stays
				// null instead of holding the entries parsed so far.
				for(int i=0;i<imgdatalist.length();i++){
					ImageDataList data = new ImageDataList();
					data.setFilepath(imgdatalist.getJSONObject(i).getString("filepath"));
					data.setImgwidth(imgdatalist.getJSONObject(i).getInt("imgwidth"));
					data.setImgheight(imgdatalist.getJSONObject(i).getInt("imgheight"));
					imgs.add(data);
				}
			}
			// Reached only without error, giving a list that is empty when no images were sent;
			// e.g. an array of two valid entries yields a two-element list in array order.
			rate.setImgdatalist(imgs);
		}catch(Exception e){
			// Only the message is logged; the rating keeps whatever fields were set before the
			// failure.
			NetworkUtils.log("parse CigarRate error:"+e.getMessage());
		}
		return rate ;
	}
}
