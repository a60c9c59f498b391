/*
 * Holds one shopping-cart line and builds it in one of two ways: from a server JSON object through
 * Gson, or from Goods objects copied field by field. On the JSON path Gson fills the plain fields
 * by name, and then the seller is replaced by a separately parsed Relation. The Goods path fills
 * only quantity, id, picture, price, shipping and title. The two check flags start false and
 * change only through their setters.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CartItem implements Serializable {
	public static final String CARTITEMS = "cartItems";
	private static final long serialVersionUID = -2580486979439217681L;
	private int buy_num;
	private int cid;
	private int contype;
	private int goods_num;
	private int id;
	private String litpic;
	private float price;
	private Relation seller;
	private float shipping_fee;
	private String title;
	/**
	 * Both flags start false on construction, including for items built by valueOf.
	 */
	private boolean isCheck = false;
	private boolean isCheckDel  = false;

	public static final CartItem getCartItemFromJSONObject(Gson g,
			JSONObject obj) {
		// Starts null and returns null, not a partly filled item, when Gson or the seller parse
		// throws, so callers must check the result.
		CartItem item = null;
		try {
			item = g.fromJson(obj.toString(), CartItem.class);
			if (item != null) {
				// Gson's own copy of seller is overwritten with the Relation parser's result for
				// the "seller" object; when that key is absent, optJSONObject passes null to the
				// parser.
				item.setSeller(Relation.getUserFromJSONObject(g,
						obj.optJSONObject("seller")));
			}
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	public static final ArrayList<CartItem> valueOf(ArrayList<Goods> list) {
		// Always returns a list, never null: it is empty for a null or empty input, and otherwise
		// holds one item per Goods in input order.
		ArrayList<CartItem> items = new ArrayList<CartItem>();
		if (list != null && list.size() > 0) {
			for (Goods goods : list) {
				// id, contype, goods_num and seller are not copied, so they keep their defaults of
				// 0 or null.
				CartItem cartItem = new CartItem();
				cartItem.setBuy_num(goods.getGoods_number());
				cartItem.setCid(goods.getGoods_id());
				cartItem.setLitpic(goods.getGoods_litpic());
				cartItem.setPrice(goods.getGoods_price());
				cartItem.setShipping_fee(goods.getShipping_fee());
				cartItem.setTitle(goods.getGoods_name());
				items.add(cartItem);
			}
		}
		return items;
	}

	public int getBuy_num() {
		return buy_num;
	}

	public int getCid() {
		return cid;
	}

	public int getContype() {
		return contype;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public int getId() {
		return id;
	}

	public String getLitpic() {
		return litpic;
	}

	public float getPrice() {
		return price;
	}

	public Relation getSeller() {
		return seller;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCheck() {
		return isCheck;
	}
	
	public boolean isCheckDel() {
		return isCheckDel;
	}

	public void setBuy_num(int buy_num) {
		this.buy_num = buy_num;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public void setCheckDel(boolean isCheckDel) {
		this.isCheckDel = isCheckDel;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setContype(int contype) {
		this.contype = contype;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setSeller(Relation seller) {
		this.seller = seller;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
