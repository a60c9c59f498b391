/*
 * Models a topic filled by Gson from a JSON object, with the id taken from topic_id when present
 * and a list of member users parsed from the users array. The key constants name JSON fields such
 * as id and topicname. Topic and its inner User are Serializable; every other member is an
 * accessor.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Serializable {

	public static final String ID = "id";
	public static final String TOPICNAME = "topicname";
	public static final String TOPICTIMES = "topictimes";
	public static final String ISFOLLOW = "isfollow";
	public static final String ISCOMMEND = "iscommend";
	public static final String ISHOT = "ishot";

	private int commendtimes;
	private int follownum;
	private int id;
	private int hotnum;
	private int isFollows;
	private int isHoted;
	private int iscommend;
	private int ishot;
	private String shareurl;
	private String topicimg;
	private String topicname;
	private int topictimes;
	/**
	 * Under Gson's default field naming the m prefix keeps a "users" key from filling this field,
	 * so the factory builds it by hand.
	 */
	private List<User> mUsers;
	private int maxHot;

	public int getCommendtimes() {
		return commendtimes;
	}

	public int getFollownum() {
		return follownum;
	}

	public int getHotnum() {
		return hotnum;
	}

	public int getId() {
		return id;
	}

	public int getIsFollows() {
		return isFollows;
	}

	public int getIsHoted() {
		return isHoted;
	}

	public int getIscommend() {
		return iscommend;
	}

	public int getIshot() {
		return ishot;
	}

	public int getMaxHot() {
		return maxHot;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getTopicimg() {
		return topicimg;
	}

	public String getTopicname() {
		return topicname;
	}

	public int getTopictimes() {
		return topictimes;
	}

	public List<User> getUsers() {
		return mUsers;
	}

	public void setCommendtimes(int commendtimes) {
		this.commendtimes = commendtimes;
	}

	public void setFollownum(int follownum) {
		this.follownum = follownum;
	}

	public void setHotnum(int hotnum) {
		this.hotnum = hotnum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsFollows(int isFollows) {
		this.isFollows = isFollows;
	}

	public void setIsHoted(int isHoted) {
		this.isHoted = isHoted;
	}

	public void setIscommend(int iscommend) {
		this.iscommend = iscommend;
	}

	public void setIshot(int ishot) {
		this.ishot = ishot;
	}

	public void setMaxHot(int maxHot) {
		this.maxHot = maxHot;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setTopicimg(String topicimg) {
		this.topicimg = topicimg;
	}

	public void setTopicname(String topicname) {
		this.topicname = topicname;
	}

	public void setTopictimes(int topictimes) {
		this.topictimes = topictimes;
	}

	public void setUsers(List<User> users) {
		this.mUsers = users;
	}

	/**
	 * Gson maps matching keys onto the fields first; topic_id then overrides id, for example
	 * {"id":5,"topic_id":"42"} gives id 42. Any exception, including a non-numeric topic_id, is
	 * swallowed, and whatever Topic Gson already produced is returned; if Gson failed the result
	 * is null.
	 */
	public final static Topic getTopicFromJSONObject(Gson mGson, JSONObject obj) {
		Topic Topic = null;
		try {
			Topic = mGson.fromJson(obj.toString(), Topic.class);

			if (Topic != null) {
				if (obj.has("topic_id"))
					Topic.setId(Integer.valueOf(obj.optString("topic_id")));
			}
			
			if (Topic != null) {
				if (obj.has("users")) {

					JSONArray array = obj.optJSONArray("users");
					// The list is created only for a non-empty array, so a missing or empty users
					// key leaves getUsers returning null rather than an empty list.
					if (array != null && array.length() > 0) {
						Topic.setUsers(new ArrayList<User>());
						for (int i = 0; i < array.length(); i++) {

							// Each entry is parsed with a new default Gson instead of the one
							// passed in, and entries that parse to null are skipped.
							User user = new Gson().fromJson(array.get(i).toString(), User.class);
							if (user != null) Topic.getUsers().add(user);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return Topic;
	}
	
	/**
	 * Member summary attached to a topic, filled by Gson from each users entry; its field names
	 * match the keys Gson reads.
	 */
	public class User implements Serializable {
		

		private String avatar;
		private int id;
		private String nickname;
		private String signature;
		private int vip_level;
		public String getAvatar() {
			return avatar;
		}
		public int getId() {
			return id;
		}
		public String getNickname() {
			return nickname;
		}
		public String getSignature() {
			return signature;
		}
		public int getVip_level() {
			return vip_level;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		public void setVip_level(int vip_level) {
			this.vip_level = vip_level;
		}
	
		
		
	}
}
