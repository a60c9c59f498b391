package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What a share of an object shows: the "shareData" object of the server, filled by Gson.
 */
public class ShareData implements Serializable {
	private static final long serialVersionUID = 5210633917464620347L;

	private String title;
	private String description;
	private String url;
	private String litpic;
	private String shareType;

	public static final ShareData getShareDataFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), ShareData.class);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getShareType() {
		return shareType;
	}
}
