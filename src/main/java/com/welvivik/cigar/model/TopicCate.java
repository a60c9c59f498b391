/*
 * Builds a topic category from a JSON object: its "name" string plus each entry of its "topics"
 * array turned into a Topic through the shared Gson. A missing "topics" array leaves the list
 * empty instead of failing.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A topic category of topic.php cateList: {name, topics[Topic]}.
 */
public class TopicCate {
	private String name;
	private List<Topic> topics = new ArrayList<Topic>();

	public static final TopicCate getTopicCateFromJsonObject(Gson gson, JSONObject obj) {
		TopicCate cate = new TopicCate();
		cate.name = obj.optString("name");
		JSONArray array = obj.optJSONArray("topics");
		for (int i = 0; array != null && i < array.length(); i++) {
			cate.topics.add(Topic.getTopicFromJSONObject(gson, array.optJSONObject(i)));
		}
		return cate;
	}

	public String getName() {
		return name;
	}

	public List<Topic> getTopics() {
		return topics;
	}
}
