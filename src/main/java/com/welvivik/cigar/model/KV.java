package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A name/value pair: a cigar attribute ("attrList" items {k, v}), or a badge count with its last
 * text.
 */
public class KV implements Serializable {
	private static final long serialVersionUID = -2364051526890126617L;

	private String k;
	private String v;

	public static final ArrayList<KV> getKVListFromJSONObject(Gson gson, JSONArray array) {
		ArrayList<KV> list = new ArrayList<KV>();
		for (int i = 0; i < array.length(); i++) {
			list.add(gson.fromJson(array.optJSONObject(i).toString(), KV.class));
		}
		return list;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
