package com.welvivik.cigar.model;

import java.io.Serializable;

/**
 * Holder of the banner item shown by the picture/video banners.
 */
public class Square {

	/**
	 * One banner page: a picture, or a video with its cover picture; the exec fields say where a
	 * tap leads.
	 */
	public static class Banner implements Serializable {
		private static final long serialVersionUID = -1748265417532871605L;

		private String title;
		private String picurl;
		private String videourl;
		private String execcmd;
		private String exectype;
		private String contype;
		private String htmlShareData;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getVideourl() {
			return videourl;
		}

		public void setVideourl(String videourl) {
			this.videourl = videourl;
		}

		public String getExeccmd() {
			return execcmd;
		}

		public void setExeccmd(String execcmd) {
			this.execcmd = execcmd;
		}

		public String getExectype() {
			return exectype;
		}

		public void setExectype(String exectype) {
			this.exectype = exectype;
		}

		public String getContype() {
			return contype;
		}

		public void setContype(String contype) {
			this.contype = contype;
		}

		public String getHtmlShareData() {
			return htmlShareData;
		}

		public void setHtmlShareData(String htmlShareData) {
			this.htmlShareData = htmlShareData;
		}
	}
}
