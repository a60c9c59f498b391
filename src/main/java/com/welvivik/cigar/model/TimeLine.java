/*
 * Models one timeline entry built from a server JSON object by the static factory; the other
 * members are plain accessors. The factory returns null instead of a partial entry when any
 * required field is missing or cannot be parsed.
 */
package com.welvivik.cigar.model;

import android.content.Context;

import com.welvivik.cigar.ui.utils.DateTimeUtils;

import org.json.JSONObject;

public class TimeLine {
	

	private int comment;
	private String count;
	private String date;
	private String title;
	private int id;
	private int like;
	private String pic;
	private int type;
	private int productNum;
	private String productPrice;
	


	/**
	 * Required keys id, posttime, content_body, litpic, praisetimes and commentlist use getX,
	 * which throws when a key is absent, and the catch then returns null. Optional keys fall back:
	 * contype to 1, price to "". posttime is parsed and reformatted for display with the given
	 * context. The comment count is the length of commentlist, so three entries give 3.
	 */
	public static final TimeLine getTimeLineFromJsonObject(Context mContext,JSONObject obj)  {
		TimeLine mTimeLine = new TimeLine();
		try {
		mTimeLine.setId(obj.getInt("id"));
		mTimeLine.setDate(DateTimeUtils.formatDate(
				mContext,DateTimeUtils.parseDate(obj.getString("posttime"))));
		mTimeLine.setTitle(obj.getString("content_body"));
		mTimeLine.setPic(obj.getString("litpic"));
		mTimeLine.setType(obj.optInt("contype",1));
		mTimeLine.setProductPrice(obj.optString("price",""));
		// goods_num defaults to 0 when absent.
		mTimeLine.setProductNum(obj.optInt("goods_num",0));
		mTimeLine.setLike(obj.getInt("praisetimes"));
		// count is always set to an empty string here, whatever the JSON holds.
		mTimeLine.setCount("");
		mTimeLine.setComment(obj.getJSONArray("commentlist").length());
		} catch (Exception e) {
			mTimeLine=null;
		}
		return mTimeLine;
		
	}
	


	public int getComment() {
		return comment;
	}

	
	public String getCount() {
		return count;
	}
	public String getDate() {
		return date;
	}


	public int getId() {
		return id;
	}


	public int getLike() {
		return like;
	}

	public String getPic() {
		return pic;
	}
	


	public int getProductNum() {
		return productNum;
	}



	public String getProductPrice() {
		return productPrice;
	}

	public String getTitle() {
		return title;
	}

	
	public int getType() {
		return type;
	}


	public void setComment(int comment) {
		this.comment = comment;
	}


	public void setCount(String count) {
		this.count = count;
	}


	public void setDate(String date) {
		this.date = date;
	}


	public void setId(int id) {
		this.id = id;
	}

	

	public void setLike(int like) {
		this.like = like;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	

	public void setType(int type) {
		this.type = type;
	}

}
