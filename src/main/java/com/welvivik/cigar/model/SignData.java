package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The daily sign-in state ("data" of signin.php), filled by Gson: whether today is signed and
 * which box was opened, the run of days and the points won.
 */
public class SignData {
	private int isSignin;
	private int click_focus;
	private int forDays;
	private int forDaysIntegral;
	private int lastIntegral;
	private int signinLevel;
	private String tips;

	public static final SignData getSignDataFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), SignData.class);
	}

	public int getIsSignin() {
		return isSignin;
	}

	public int getClick_focus() {
		return click_focus;
	}

	public int getForDays() {
		return forDays;
	}

	public int getForDaysIntegral() {
		return forDaysIntegral;
	}

	public int getLastIntegral() {
		return lastIntegral;
	}

	public int getSigninLevel() {
		return signinLevel;
	}

	public String getTips() {
		return tips;
	}
}
