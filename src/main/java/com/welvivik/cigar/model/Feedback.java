/*
 * Holds the state of one feedback message: sender and recipient uids, text, an image URL, and
 * display details. It tracks two separate progress values. status records the send state of the
 * message, and uploadStatus with progress records the upload of its image. Callers set everything
 * through setters, since there is no parser here.
 */
package com.welvivik.cigar.model;

public class Feedback {

	public static final String AVATAR = "avatar";
	public static final String CONTENT = "content";
	/**
	 * The key text is "imgurl", while the field it matches is named imageurl.
	 */
	public static final String IMAGEURL = "imgurl";
	public static final String NAME = "name";
	public static final String POSTTIME = "posttime";
	public static final String SENDUID = "senduid";
	public static final String STATUS = "status";

	/**
	 * STATUS_* values go with the status field and UPLOAD_STATUS_* values with uploadStatus. The
	 * two sets overlap, for example 2 is both STATUS_ERROR and UPLOAD_STATUS_UPLOADING, so compare
	 * a field only against its own set.
	 */
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_OK = 0;
	public static final int STATUS_SENDING = 1;

	public static final String TIP = "tip";
	public static final String TOUID = "touid";

	/**
	 * Although declared first, FAIL is value 4, the last state of the 0 to 4 upload sequence.
	 */
	public static final int UPLOAD_STATUS_FAIL = 4;
	// 0 初始
	// 1 图片获取
	// 2 图片上传中
	// 3 上传成功
	// 4 上传失败
	public static final int UPLOAD_STATUS_INIT = 0;
	public static final int UPLOAD_STATUS_PREPARED = 1;
	public static final int UPLOAD_STATUS_SUCCESS = 3;
	public static final int UPLOAD_STATUS_UPLOADING = 2;

	private String avatar;
	private String content;
	private String imageurl;
	private String name;
	private String posttime;
	/**
	 * No range is enforced here; callers decide the scale and keep it in bounds.
	 */
	private int progress;
	private int senduid;
	/**
	 * Because an int defaults to 0, a new Feedback reads as STATUS_OK until a setter changes it.
	 */
	private int status;// 0 表示 发送成功 1表示 发送中 2表示 发送失败
	private String tip;
	private int touid;
	/**
	 * Likewise this starts at 0, which is UPLOAD_STATUS_INIT.
	 */
	private int uploadStatus;

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getName() {
		return name;
	}

	public String getPosttime() {
		return posttime;
	}

	public int getProgress() {
		return progress;
	}

	public int getSenduid() {
		return senduid;
	}

	public int getStatus() {
		return status;
	}

	public String getTip() {
		return tip;
	}

	public int getTouid() {
		return touid;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSenduid(int senduid) {
		this.senduid = senduid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

}
