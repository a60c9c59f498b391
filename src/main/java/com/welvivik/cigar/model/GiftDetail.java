/*
 * Summarizes one gift order with an id, an integer order status, an add time held as a long, a
 * summed integral, and the goods name and image. It is filled from JSON by Gson through
 * getGiftDetailFromJSONObject, which matches fields to keys by exact name.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 礼品订单详情
 *
 */
public class GiftDetail implements Serializable {
	private static final long serialVersionUID = 4702115278440647156L;
	
	private int id;
	private int order_status;
	private long add_time;
	private int sum_integral;
	private String goods_name;
	private String goods_litpic;
	
	/**
	 * Keys missing from the JSON leave the numbers at zero and the strings at null. A value of the
	 * wrong type makes Gson throw to the caller.
	 */
	public static final GiftDetail getGiftDetailFromJSONObject(Gson gson, JSONObject object) {
		return gson.fromJson(object.toString(), GiftDetail.class);
	}

	public long getAdd_time() {
		return add_time;
	}

	public String getGoods_litpic() {
		return goods_litpic;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public int getId() {
		return id;
	}

	public int getOrder_status() {
		return order_status;
	}

	public int getSum_integral() {
		return sum_integral;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public void setGoods_litpic(String goods_litpic) {
		this.goods_litpic = goods_litpic;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public void setSum_integral(int sum_integral) {
		this.sum_integral = sum_integral;
	}
}
