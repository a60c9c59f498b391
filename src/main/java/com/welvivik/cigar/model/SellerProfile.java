/*
 * Holds a seller's shop name, picture and description, read by Gson from a JSON object whose keys
 * match the field names; keys missing from the object leave their fields null.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A seller's shop card (member.php getUserShop "data"), filled by Gson.
 */
public class SellerProfile {
	private String shop_name;
	private String shop_litpic;
	private String shop_about;

	public static final SellerProfile getSellerProfileFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), SellerProfile.class);
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_litpic() {
		return shop_litpic;
	}

	public String getShop_about() {
		return shop_about;
	}
}
