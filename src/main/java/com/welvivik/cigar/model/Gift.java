/*
 * Describes a redeemable gift with an id, title, cover image, a list of image entries, counts,
 * content, timing, prices and an integral value. getGiftFromJSONObject builds it in two passes.
 * Gson first fills the fields by name, then the image list is rebuilt by hand from the same object
 * as ImageDataList entries with path, width and height.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gift implements Serializable {
	private static final long serialVersionUID = -3659248790577750402L;

	public static final String GIFT = "gift";
	public static final String ID = "id";
	public static final String IMGDATALIST = "imgdatalist";

	private int id;
	private String title;
	private String litpic;
	private List<ImageDataList> imgdatalist;
	private int goods_num;
	private String content;
	private int limit_num;
	int isover;
	int iscommend;
	long overtime;
	float shipping_fee;
	float market_price;
	int integral;

	/**
	 * The Gson call sits outside the try, so malformed JSON reaches the caller. Any failure during
	 * the rebuild is swallowed and leaves whatever list Gson produced.
	 */
	public static final Gift getGiftFromJSONObject(Gson gson, JSONObject object) {
		Gift gift = gson.fromJson(object.toString(), Gift.class);
		// 因使用到JSONArray，故需要重新设置imgdatalist的值
		try {
			if (object.has(IMGDATALIST)) {
				JSONArray array = object.optJSONArray(IMGDATALIST);
				List<ImageDataList> dataList = new ArrayList<ImageDataList>();
				// Each element must be an object with filepath, imgwidth and imgheight. A missing
				// key or a non-integer size throws. The new list is assigned only after the loop,
				// so one bad element discards the whole rebuilt list. Tags are not read here, so
				// each entry keeps its default empty tag list.
				for (int i = 0; i < array.length(); i++) {
					ImageDataList list = new ImageDataList();
					list.setFilepath(array.getJSONObject(i).getString(ImageDataList.FILEPATH));
					list.setImgwidth(array.getJSONObject(i).getInt(ImageDataList.IMGWIDTH));
					list.setImgheight(array.getJSONObject(i).getInt(ImageDataList.IMGHEIGHT));
					dataList.add(list);
				}
				gift.setImgdatalist(dataList);
			}
		} catch (Exception e) {

		}
		return gift;
	}

	public String getContent() {
		return content;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public int getId() {
		return id;
	}

	public List<ImageDataList> getImgdatalist() {
		return imgdatalist;
	}

	public int getIntegral() {
		return integral;
	}

	public int getIscommend() {
		return iscommend;
	}

	public int getIsover() {
		return isover;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public String getLitpic() {
		return litpic;
	}

	public float getMarket_price() {
		return market_price;
	}

	public long getOvertime() {
		return overtime;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgdatalist(List<ImageDataList> imgdatalist) {
		this.imgdatalist = imgdatalist;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setIscommend(int iscommend) {
		this.iscommend = iscommend;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public void setMarket_price(float market_price) {
		this.market_price = market_price;
	}

	public void setOvertime(long overtime) {
		this.overtime = overtime;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
