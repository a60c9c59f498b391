/*
 * Shipping carrier record built entirely by Gson reflection. Each field is filled from the JSON
 * key with the same name.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Express implements Serializable {
	private static final long serialVersionUID = -6431909543572411102L;
	public static final String EXPRESS = "express";
	public static final Express getExpressFromJSONObject(Gson gson,JSONObject jsonObject){
		// Keys with no matching field are ignored, and fields with no key keep their defaults, 0
		// or null.
		return gson.fromJson(jsonObject.toString(), Express.class);
	}

	public static final int GET_EXPRESS = 209;
	/**
	 * id is an int, so Gson needs an integral number under "id".
	 */
	private int    id;
	private String shipping_code;
	private String shipping_logo;
	private String shipping_name;
	/**
	 * shipping_sn is read as text, which keeps any leading zeros the number may have.
	 */
	private String shipping_sn;
	public int getId() {
		return id;
	}
	public String getShipping_code() {
		return shipping_code;
	}
	public String getShipping_logo() {
		return shipping_logo;
	}
	public String getShipping_name() {
		return shipping_name;
	}
	public String getShipping_sn() {
		return shipping_sn;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShipping_code(String shipping_code) {
		this.shipping_code = shipping_code;
	}
	public void setShipping_logo(String shipping_logo) {
		this.shipping_logo = shipping_logo;
	}
	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}
	public void setShipping_sn(String shipping_sn) {
		this.shipping_sn = shipping_sn;
	}

	
}
