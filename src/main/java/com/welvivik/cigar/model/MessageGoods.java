package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The goods card of a goods chat message. It travels as the message data in Gson JSON (title,
 * litpic, nickname, price, exectype, execcmd); exectype/execcmd say what a tap opens.
 */
public class MessageGoods {
	private String title;
	private String litpic;
	private String nickname;
	private float price;
	private String exectype;
	private int execcmd;

	public static final MessageGoods getMessageGoodsFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), MessageGoods.class);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setExectype(String exectype) {
		this.exectype = exectype;
	}

	public int getExeccmd() {
		return execcmd;
	}

	public void setExeccmd(int execcmd) {
		this.execcmd = execcmd;
	}
}
