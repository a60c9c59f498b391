/*
 * Describes one image by file path, pixel width and height, plus a list of Tag entries. The key
 * constants are the JSON names that Gift's parser reads when it builds these entries by hand.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageDataList implements Serializable{
	private static final long serialVersionUID = 3616049114513890808L;
	
	public static final String IMGHEIGHT = "imgheight";
	public static final String FILEPATH = "filepath";
	public static final String IMGWIDTH = "imgwidth";
	public static final String IMGTAGS = "imgtags";
	
	private int imgheight;
	private String filepath;
	private int imgwidth;
	
	/**
	 * Starts as an empty list, so getImgTags returns a list even when no tags were set, unless
	 * setImgTags is given null.
	 */
	private List<Tag> imgTags = new ArrayList<Tag>();
	
	public String getFilepath() {
		return filepath;
	}
	
	public List<Tag> getImgTags() {
		return imgTags;
	}
	
	public int getImgheight() {
		return imgheight;
	}
	public int getImgwidth() {
		return imgwidth;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setImgTags(List<Tag> imgTags) {
		this.imgTags = imgTags;
	}
	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}
	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}
}
