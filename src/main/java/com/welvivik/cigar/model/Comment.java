/*
 * Turns server JSON into Comment objects through two parsers: one takes a single object and one
 * takes an array. Both let Gson fill the fields whose names match JSON keys, then overwrite or add
 * values explicitly. They copy uid, avatar and nickname from the nested "userData" parsed by
 * Relation, recurse into "repList" for replies, rebuild the image list, and map the score keys
 * onto differently named float fields. They differ in error handling and in which scores they set.
 * The single-object parser uses strict getString and getInt for images and swallows failures
 * silently. The array parser uses opt getters, logs each failure and drops that element.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
	private static final long serialVersionUID = 4893277170609207636L;
	public static final String AVATAR = "avatar";
	public static final String COMMENT = "comment";
	public static final String COMMENT_BODY = "comment_body";
	public static final String ID = "id";
	public static final String NICKNAME = "nickname";
	public static final String POSTTIME = "posttime";
	/**
	 * SCORE_LIKE, SCORE_NORMAL and SCORE_DISLIKE are 1, 2 and 3 respectively; nothing in this
	 * class reads or writes them.
	 */
	public static final int SCORE_DISLIKE = 3;
	public static final int SCORE_LIKE = 1;
	public static final int SCORE_NORMAL = 2;
	public static final String UID = "uid";
	public static final String USERDATA = "userData";

	public static final Comment getCommentFromJSONObject(Gson gson,
			JSONObject jsonObject) {
		// Gson runs first, so every explicit setter below takes precedence over what reflection
		// put into the same field.
		Comment comment = gson.fromJson(jsonObject.toString(), Comment.class);
		// The next three lines dereference the Relation result, so this method needs Relation to
		// return an object even when "userData" is absent; this step sits outside any try.
		comment.setUserData(Relation.getUserFromJSONObject(gson,
				jsonObject.optJSONObject(USERDATA)));
		comment.setUid(comment.getUserData().getUid());
		comment.setAvatar(comment.getUserData().getAvatar());
		comment.setNickname(comment.getUserData().getNickname());
		// Each reply is parsed by this same method, so nesting can go to any depth. A reply that
		// is not a JSON object is skipped without logging. An empty "repList" leaves repList as
		// Gson set it.
		if (jsonObject.has("repList")) {
			JSONArray dataArray = jsonObject.optJSONArray("repList");
			if (dataArray != null && dataArray.length() > 0) {
				ArrayList<Comment> comments = new ArrayList<Comment>();
				for (int j = 0; j < dataArray.length(); j++) {
					try {
						Comment c = getCommentFromJSONObject(gson,
								dataArray.getJSONObject(j));
						if (c != null)
							comments.add(c);
					} catch (JSONException e) {

					}
				}
				comment.setRepList(comments);
			}
		}
		// Everything below shares one try. If a failure happens part way, the later fields keep
		// their Gson values, and the partly filled comment is still returned.
		try {

			JSONArray dataArray = jsonObject.optJSONArray("imglist");
			// getString and getInt throw when filepath, imgwidth or imgheight is missing, so one
			// incomplete image aborts the loop. In that case setImglist is never reached and
			// imglist keeps Gson's value.
			List<ImageDataList> imgList = new ArrayList<ImageDataList>();
			if (dataArray != null && dataArray.length() > 0) {

				for (int j = 0; j < dataArray.length(); j++) {
					ImageDataList model = new ImageDataList();
					model.setFilepath(dataArray.getJSONObject(j).getString(
							"filepath"));
					model.setImgwidth(dataArray.getJSONObject(j).getInt(
							"imgwidth"));
					model.setImgheight(dataArray.getJSONObject(j).getInt(
							"imgheight"));
					imgList.add(model);
				}
			}
			comment.setImglist(imgList);
			// optDouble yields NaN for a missing or non-numeric key, which the cast keeps as
			// Float.NaN, not 0. The keys map across: resistance_score to scoreBlock, burn_score to
			// scoreBurn, exterior_score to scoreShape, taste_score to scoreSmell, aroma_score to
			// scoreSweet, and colligate_score to scoreTotal.
			comment.setScoreBlock((float) jsonObject
					.optDouble("resistance_score"));
			comment.setScoreBurn((float) jsonObject.optDouble("burn_score"));
			comment.setScoreShape((float) jsonObject
					.optDouble("exterior_score"));
			comment.setScoreSmell((float) jsonObject.optDouble("taste_score"));
			comment.setScoreSweet((float) jsonObject.optDouble("aroma_score"));
			comment.setScoreTotal((float) jsonObject
					.optDouble("colligate_score"));
			// optInt gives 0 when the key is missing, so a missing "isPraise" reads as 0.
			comment.setPraisetimes(jsonObject.optInt("praisetimes"));
			comment.setIsPraise(jsonObject.optInt("isPraise"));
			comment.setReptimes(jsonObject.optInt("reptimes"));
			// The "baike" keys feed the arc fields; a missing key gives an empty string.
			comment.setArcLitPic(jsonObject.optString("baikeLitpic"));
			comment.setArcTitle(jsonObject.optString("baikeTitle"));
		} catch (Exception e) {

		}
		return comment;
	}

	/**
	 * Each array element is parsed on its own. Any exception is logged through NetworkUtils.log
	 * and drops just that element. A null array gives an empty list, so the result is never null.
	 */
	public static final ArrayList<Comment> getCommentListFromJSONObject(
			Gson gson, JSONArray jsonArray) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Comment comment = gson.fromJson(jsonObject.toString(),
							Comment.class);
					comment.setUserData(Relation.getUserFromJSONObject(gson,
							jsonObject.optJSONObject(USERDATA)));
					comment.setUid(comment.getUserData().getUid());
					comment.setAvatar(comment.getUserData().getAvatar());
					comment.setNickname(comment.getUserData().getNickname());
					// The recursion goes through this array parser. A "repList" key holding null
					// therefore sets an empty list, not null.
					if (jsonObject.has("repList")) {
						comment.setRepList(getCommentListFromJSONObject(gson,
								jsonObject.optJSONArray("repList")));
					}

					JSONArray imglist = jsonObject.optJSONArray("imglist");
					List<ImageDataList> imgList = new ArrayList<ImageDataList>();
					if (imglist != null && imglist.length() > 0) {
						for (int j = 0; j < imglist.length(); j++) {
							ImageDataList model = new ImageDataList();
							// Unlike the single-object parser, the opt getters here turn a missing
							// image key into "" or 0 instead of aborting.
							model.setFilepath(imglist.getJSONObject(j)
									.optString("filepath"));
							model.setImgwidth(imglist.getJSONObject(j).optInt(
									"imgwidth"));
							model.setImgheight(imglist.getJSONObject(j).optInt(
									"imgheight"));
							imgList.add(model);
						}
					}
					comment.setImglist(imgList);
					comment.setScoreBlock((float) jsonObject
							.optDouble("resistance_score"));
					comment.setScoreBurn((float) jsonObject
							.optDouble("burn_score"));
					comment.setScoreShape((float) jsonObject
							.optDouble("exterior_score"));
					comment.setScoreSmell((float) jsonObject
							.optDouble("taste_score"));
					comment.setScoreSweet((float) jsonObject
							.optDouble("aroma_score"));
					comment.setScoreTotal((float) jsonObject
							.optDouble("colligate_score"));

					// Only this parser sets the environment, price and service scores; the
					// single-object parser leaves them as Gson filled them.
					comment.setEnvironment_score((float) jsonObject
							.optDouble("environment_score"));
					comment.setPrice_score((float) jsonObject
							.optDouble("price_score"));
					comment.setService_score((float) jsonObject
							.optDouble("service_score"));
					comment.setPraisetimes(jsonObject.optInt("praisetimes"));
					comment.setIsPraise(jsonObject.optInt("isPraise"));
					comment.setReptimes(jsonObject.optInt("reptimes"));
					comment.setArcLitPic(jsonObject.optString("baikeLitpic"));
					comment.setArcTitle(jsonObject.optString("baikeTitle"));
					list.add(comment);
				} catch (Exception e) {
					NetworkUtils.log(e.getMessage());
				}
			}
		}
		return list;
	}

	/**
	 * arcLitPic and arcTitle are filled from the "baikeLitpic" and "baikeTitle" keys, not from
	 * keys of their own name.
	 */
	private String arcLitPic;

	private String arcTitle;

	private String avatar;

	/**
	 * cid and con_uid are set only by Gson, when the JSON carries keys with exactly these names.
	 */
	private int cid;

	private String comment_body;

	private int con_uid;

	private float environment_score;

	private int id;

	/**
	 * After a successful parse this is never null, but it may be empty.
	 */
	private List<ImageDataList> imglist;

	private int isPraise;

	private String nickname;

	private String posttime;

	private int praisetimes;

	private float price_score;

	/**
	 * repList is null when the JSON has no "repList" key and Gson left it unset.
	 */
	private ArrayList<Comment> repList;

	private int reptimes;

	/**
	 * The score fields stay NaN when their JSON keys are missing, so any display or sum must allow
	 * for NaN.
	 */
	private float scoreBlock; // 阻燃性

	private float scoreBurn; // 灼烧性

	private float scoreShape; // 外形

	private float scoreSmell; // 口感

	private float scoreSweet;// 香气

	private float scoreTotal;// 综合评分

	private float service_score;

	/**
	 * uid, avatar and nickname mirror userData as it was at parse time; later changes to userData
	 * do not update them.
	 */
	private int uid;

	private Relation userData;

	public String getArcLitPic() {
		return arcLitPic;
	}

	public String getArcTitle() {
		return arcTitle;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getCid() {
		return cid;
	}

	public String getComment_body() {
		return comment_body;
	}

	public int getCon_uid() {
		return con_uid;
	}

	public float getEnvironment_score() {
		return environment_score;
	}

	public int getId() {
		return id;
	}

	public List<ImageDataList> getImglist() {
		return imglist;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPosttime() {
		return posttime;
	}

	public int getPraisetimes() {
		return praisetimes;
	}

	public float getPrice_score() {
		return price_score;
	}

	public ArrayList<Comment> getRepList() {
		return repList;
	}

	public int getReptimes() {
		return reptimes;
	}

	public float getScoreBlock() {
		return scoreBlock;
	}

	public float getScoreBurn() {
		return scoreBurn;
	}

	public float getScoreShape() {
		return scoreShape;
	}

	public float getScoreSmell() {
		return scoreSmell;
	}

	public float getScoreSweet() {
		return scoreSweet;
	}

	public float getScoreTotal() {
		return scoreTotal;
	}

	public float getService_score() {
		return service_score;
	}

	public int getUid() {
		return uid;
	}

	public Relation getUserData() {
		return userData;
	}

	public void setArcLitPic(String arcLitPic) {
		this.arcLitPic = arcLitPic;
	}

	public void setArcTitle(String arcTitle) {
		this.arcTitle = arcTitle;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setComment_body(String comment_body) {
		this.comment_body = comment_body;
	}

	public void setCon_uid(int con_uid) {
		this.con_uid = con_uid;
	}

	public void setEnvironment_score(float environment_score) {
		this.environment_score = environment_score;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImglist(List<ImageDataList> imglist) {
		this.imglist = imglist;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setPraisetimes(int praisetimes) {
		this.praisetimes = praisetimes;
	}

	public void setPrice_score(float price_score) {
		this.price_score = price_score;
	}

	public void setRepList(ArrayList<Comment> repList) {
		this.repList = repList;
	}

	public void setReptimes(int reptimes) {
		this.reptimes = reptimes;
	}

	public void setScoreBlock(float scoreBlock) {
		this.scoreBlock = scoreBlock;
	}

	public void setScoreBurn(float scoreBurn) {
		this.scoreBurn = scoreBurn;
	}

	public void setScoreShape(float scoreShape) {
		this.scoreShape = scoreShape;
	}

	public void setScoreSmell(float scoreSmell) {
		this.scoreSmell = scoreSmell;
	}

	public void setScoreSweet(float scoreSweet) {
		this.scoreSweet = scoreSweet;
	}

	public void setScoreTotal(float scoreTotal) {
		this.scoreTotal = scoreTotal;
	}

	public void setService_score(float service_score) {
		this.service_score = service_score;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserData(Relation userData) {
		this.userData = userData;
	}

}
