/*
 * Describes one goods line: ids, name, image, count, price, market price, quality score and text,
 * shipping fee, seller name and a content type. Instances come either from Gson through
 * getGoodsFromJSONObject or from cart entries through valueOf, which fills only some of the
 * fields.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Goods implements Serializable {
	private static final long serialVersionUID = 5493083375745159533L;

	public static final String GOODS = "goods";

	private int goods_id;
	private String goods_litpic;
	private String goods_name;
	private int goods_number;
	private float goods_price;
	private int id;
	private String quality_content;
	private float market_price;
	private int quality_score;
	private float shipping_fee;
	private String seller_name;
	private String contype;

	/**
	 * Gson matches the snake_case field names to JSON keys exactly. Keys that are absent leave
	 * zero or null in their fields.
	 */
	public static final Goods getGoodsFromJSONObject(Gson gson, JSONObject object) {
		return gson.fromJson(object.toString(), Goods.class);
	}

	/**
	 * 由购物车条目转换为商品列表
	 */
	public static final ArrayList<Goods> valueOf(
			ArrayList<CartItem> cartItems) {
		ArrayList<Goods> goods = new ArrayList<Goods>();
		if (cartItems != null && cartItems.size() > 0) {
			for (CartItem cartItem : cartItems) {
				Goods good = new Goods();
				good.setGoods_id(cartItem.getCid());
				good.setGoods_litpic(cartItem.getLitpic());
				good.setGoods_name(cartItem.getTitle());
				good.setGoods_number(cartItem.getBuy_num());
				good.setGoods_price(cartItem.getPrice());
				good.setShipping_fee(cartItem.getShipping_fee());
				good.setSeller_name(cartItem.getSeller() != null ? cartItem
						.getSeller().getNickname() : "");
				goods.add(good);
			}
		}
		return goods;
	}

	public String getContype() {
		return contype;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public String getGoods_litpic() {
		return goods_litpic;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public int getId() {
		return id;
	}

	public float getMarket_price() {
		return market_price;
	}

	public String getQuality_content() {
		return quality_content;
	}

	public int getQuality_score() {
		return quality_score;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public void setContype(String contype) {
		this.contype = contype;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_litpic(String goods_litpic) {
		this.goods_litpic = goods_litpic;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMarket_price(float market_price) {
		this.market_price = market_price;
	}

	public void setQuality_content(String quality_content) {
		this.quality_content = quality_content;
	}

	public void setQuality_score(int quality_score) {
		this.quality_score = quality_score;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}
}
