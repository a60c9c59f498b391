/*
 * Holds one picture or video entry: its local path, remote url, thumbnail path, video cover paths,
 * and flags for current, added, video and upload-failed. It is a plain Serializable bean whose
 * fields are set through the constructors or setters with no checks; the three string constants
 * hold the names of the localDir, url and current fields.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class TagPic implements Serializable {

	 

	public static final String LOCALDIR="localDir";
	public static final String URL="url";
	public static final String CURRENT="current";
	private static final long serialVersionUID = -864701271825792512L;
	/**
	 * Boxed Boolean that starts false; the setter accepts null, so getCurrent can return null
	 * after setCurrent(null).
	 */
	private  Boolean current=false;
	private String localDir;
	private String url;
	private Boolean isAdd = false;
	private boolean isVideo = false;
	private boolean isUploadError = false;
	private String minDir;
	private String videoPic;
	private String videoLocalPic;
	/**
	 * Sets only the local path; url, minDir and both video picture paths stay null.
	 */
	public TagPic(String localDir) {
		super();
		this.localDir = localDir;
	}
	/**
	 * Sets the local path and the thumbnail path together, leaving url null until set.
	 */
	public TagPic(String localDir, String minDir) {
		super();
		this.localDir = localDir;
		this.minDir = minDir;
	}

	/**
	 * Leaves every string null, current and isAdd at false, and both primitive flags false.
	 */
	public TagPic() {

	}

	public Boolean getCurrent() {
		return current;
	}

	public Boolean getIsAdd() {
		return isAdd;
	}

	public String getLocalDir() {
		return localDir;
	}

	public String getMinDir() {
		return minDir;
	}

	public String getUrl() {
		return url;
	}

	public String getVideoLocalPic() {
		return videoLocalPic;
	}

	public String getVideoPic() {
		return videoPic;
	}

	public boolean isUploadError() {
		return isUploadError;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setCurrent(Boolean current) {
		this.current = current;
	}

	public void setIsAdd(Boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public void setMinDir(String minDir) {
		this.minDir = minDir;
	}

	public void setUploadError(boolean isUploadError) {
		this.isUploadError = isUploadError;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public void setVideoLocalPic(String videoLocalPic) {
		this.videoLocalPic = videoLocalPic;
	}

	public void setVideoPic(String videoPic) {
		this.videoPic = videoPic;
	}
	
}
