package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The splash image sent by _start.php under data.startImg: the image URL, how many seconds it
 * stays (a string, parsed by StartImgLoader) and where a tap on it leads. Filled by Gson by name,
 * and also stored in the settings as Gson JSON.
 */
public class StartImg implements Serializable {
	private static final long serialVersionUID = 3190533614071183275L;
	private String imgUrl;
	private String second;
	private NotifyMsg.Relate relate;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSecond() {
		return second;
	}

	public NotifyMsg.Relate getRelate() {
		return relate;
	}

	/**
	 * Returns null, after logging the message, when Gson cannot build a StartImg.
	 */
	public static final StartImg getStartImgFromJSONObject(Gson gson, JSONObject jObj) {
		StartImg img = null;
		try {
			img = gson.fromJson(jObj.toString(), StartImg.class);
		} catch (Exception e) {
			NetworkUtils.log(e.getMessage());
			img = null;
		}
		return img;
	}
}
