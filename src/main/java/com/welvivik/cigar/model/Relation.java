/*
 * Holds one user as lists and records show him, built either by Gson from a server object through
 * getUserFromJSONObject, or from a User through valueOf. Both routes fill uid: valueOf sets it to
 * the user's id, and the JSON route copies id into it when the object has no uid. The transient
 * checked flag is left out of Java serialization and, by Gson's default, of JSON, so it always
 * comes back false.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A user as other records show him (userData, buyer, seller, user lists). Fields map to JSON keys
 * by name through Gson; "checked" is local list-selection state.
 */
public class Relation implements Serializable {
	private static final long serialVersionUID = 2953128651904731207L;

	private int id;
	private int uid;
	private String nickname;
	private String avatar;
	private String signature;
	private String linkman;
	private String date;
	private int isFocus;
	private int vip_level;
	private int auth_expert;
	private String auth_title;
	private int statusSendWines;
	private int statusSendCritics;
	private List<Article> conList;
	private String group_name;
	private transient boolean checked;

	/**
	 * userData objects carry the user's id as "id", list rows as "uid": a missing uid takes the id.
	 * Returns null for a null object.
	 */
	public static final Relation getUserFromJSONObject(Gson gson, JSONObject obj) {
		if (obj == null)
			return null;
		Relation relation = gson.fromJson(obj.toString(), Relation.class);
		// Example: {"id":12} parses with uid 0, so uid becomes 12; a row with uid 7 keeps 7
		// whatever its id. A uid that really is 0 is treated the same as a missing one.
		if (relation.uid == 0)
			relation.uid = relation.id;
		return relation;
	}

	/**
	 * Copies only the profile fields; linkman, date, conList and group_name stay null. A null user
	 * throws NullPointerException.
	 */
	public static final Relation valueOf(User user) {
		Relation relation = new Relation();
		relation.id = user.getId();
		relation.uid = user.getId();
		relation.nickname = user.getNickname();
		relation.avatar = user.getAvatar();
		relation.signature = user.getSignature();
		relation.isFocus = user.getIsFocus();
		relation.vip_level = user.getVip_level();
		relation.auth_expert = user.getAuth_expert();
		relation.auth_title = user.getAuth_title();
		relation.statusSendWines = user.getStatusSendWines();
		relation.statusSendCritics = user.getStatusSendCritics();
		return relation;
	}

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getDate() {
		return date;
	}

	public int getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public int getVip_level() {
		return vip_level;
	}

	public int getAuth_expert() {
		return auth_expert;
	}

	public String getAuth_title() {
		return auth_title;
	}

	public int getStatusSendWines() {
		return statusSendWines;
	}

	public int getStatusSendCritics() {
		return statusSendCritics;
	}

	public List<Article> getConList() {
		return conList;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
