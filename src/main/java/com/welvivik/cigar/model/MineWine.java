/*
 * Holds one wine record posted by a user and builds it from a server JSON object.
 * getMineWineFromJSONObject reads the keys one by one in a fixed order. It copies the owner's uid
 * out of the parsed user data and turns each entry of an optional image array into an
 * ImageDataList. Any exception stops parsing at that step, but the fields set before it are kept
 * and the partly filled object is still returned, never null.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineWine implements Serializable {
	private static final long	serialVersionUID	= 3145206645569773394L;
	private int		id;
	private String	name;
	private String	litpic;
	private long	date;
	private int		reptimes;
	private float	alcohol;
	private String	taste;
	private String	recommend;
	private String	comment;
	private int		uid;
	private String area;				//地区
	private List<ImageDataList>	imgs;
	private Relation		userData;
	private String	shareUrl;
	
	public String getArea() {
		return area;
	}

	public float getAlcohol() {
		return alcohol;
	}

	public String getComment() {
		return comment;
	}

	public long getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public List<ImageDataList> getImgs() {
		return imgs;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getName() {
		return name;
	}

	public String getRecommend() {
		return recommend;
	}

	public int getReptimes() {
		return reptimes;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTaste() {
		return taste;
	}

	public int getUid(){
		return uid;
	}
	
	public Relation getUserData() {
		return userData;
	}

	public void setAlcohol(float alcohol) {
		this.alcohol = alcohol;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgs(List<ImageDataList> imgs) {
		this.imgs = imgs;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setReptimes(int reptimes) {
		this.reptimes = reptimes;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}
	
	public void setUid(int uid){
		this.uid = uid ;
	}

	public void setUserData(Relation userData) {
		this.userData = userData;
	}

	/**
	 * The keys id, posttime, title, litpic and reptimes are read with throwing getters, so a
	 * missing one ends parsing early. The remaining keys use opt getters and become empty strings
	 * when absent.
	 */
	public static final MineWine getMineWineFromJSONObject(Gson gson,JSONObject jObj){
		MineWine mineWine = new MineWine() ;
		try{
			mineWine.setId(jObj.getInt("id"));
			// posttime is read as a string and parsed with Long.valueOf; a non-numeric value
			// throws and leaves every later field at its default.
			mineWine.setDate(Long.valueOf(jObj.getString("posttime")));
			mineWine.setName(jObj.getString("title"));
			mineWine.setLitpic(jObj.getString("litpic"));
			mineWine.setReptimes(jObj.getInt("reptimes"));
			// alcohol is set only when the optional alcoholic text is not empty, otherwise it
			// stays 0; text that is not a number throws here and ends parsing.
			if(!StringUtils.isEmpty(jObj.optString("alcoholic"))){
				mineWine.setAlcohol(Float.valueOf(jObj.optString("alcoholic")));
			}
			mineWine.setArea(jObj.optString("habitat"));
			mineWine.setTaste(jObj.optString("flavour"));
			mineWine.setRecommend(jObj.optString("suggest"));
			mineWine.setComment(jObj.optString("content_body"));
			mineWine.setUserData(Relation.getUserFromJSONObject(gson, jObj.optJSONObject("userData")));
			// Must follow setUserData, since uid is copied from the parsed user data rather than
			// read from the JSON.
			mineWine.setUid(mineWine.getUserData().getUid());
			if(jObj.has("shareurl")){
				mineWine.setShareUrl(jObj.getString("shareurl"));
			}
			if(jObj.has("imgdatalist")){
				JSONArray imgdatalist = jObj.optJSONArray("imgdatalist");
				List<ImageDataList> imgs = new ArrayList<ImageDataList>();
				for(int i=0;i<imgdatalist.length();i++){
					ImageDataList data = new ImageDataList();
					data.setFilepath(imgdatalist.getJSONObject(i).getString("filepath"));
					data.setImgwidth(imgdatalist.getJSONObject(i).getInt("imgwidth"));
					data.setImgheight(imgdatalist.getJSONObject(i).getInt("imgheight"));
					imgs.add(data);
				}
				// imgs is set only after every entry has parsed. An entry missing filepath,
				// imgwidth or imgheight throws, so imgs stays null, just as it does when the
				// imgdatalist key is absent.
				mineWine.setImgs(imgs);
			}
		}catch(Exception e){
			
		}
		return mineWine ;
	}
}
