/*
 * Holds video fields that Gson fills by matching JSON keys to field names.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Video implements Serializable {

	private static final long serialVersionUID = -1642731087896803849L;
	
	String litpic;
	String filepath;
	int width;
	int height;
	
	public final static Video getVideoFromJSONObject(Gson gson, JSONObject jsonObject){
		Video video = gson.fromJson(jsonObject.toString(), Video.class);
		// A record without a file path is dropped: the method returns null, the same result
		// callers get for no video. A null from Gson also passes through as null.
		if (video != null && StringUtils.isEmpty(video.getFilepath())) {
			return null;
		}
		return video;
	}
	
	public String getFilepath() {
		return filepath;
	}
	public int getHeight() {
		return height;
	}
	public String getLitpic() {
		return litpic;
	}
	public int getWidth() {
		return width;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
