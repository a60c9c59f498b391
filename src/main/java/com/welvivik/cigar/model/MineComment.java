package com.welvivik.cigar.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A comment of mine with the title of the post it is on (conlist.php mycomment), filled by Gson.
 */
public class MineComment {
	private int commentid;
	private String title;
	private String comment_body;
	private String posttime;

	public static final MineComment getMineCommentFromJSONObject(Gson gson, JSONObject obj) {
		return gson.fromJson(obj.toString(), MineComment.class);
	}

	public int getCommentid() {
		return commentid;
	}

	public String getTitle() {
		return title;
	}

	public String getComment_body() {
		return comment_body;
	}

	public String getPosttime() {
		return posttime;
	}
}
