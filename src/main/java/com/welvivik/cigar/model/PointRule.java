package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A way to earn points (integral.php shouye "integralStandard" items), filled by Gson.
 */
public class PointRule {
	private String name;
	private String icon;
	private int integral;

	public static final PointRule getPointRuleFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), PointRule.class);
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getIntegral() {
		return integral;
	}
}
