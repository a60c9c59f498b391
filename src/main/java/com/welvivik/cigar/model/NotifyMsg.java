/*
 * Represents a notification message and its related target, parsed from server JSON.
 * getNotifyMsgFromJSONObject lets Gson fill the message fields, then rebuilds the nested Relate by
 * hand from the relate object. It fills the empty routing fields of that Relate (execcmd, contype,
 * exectype, title, htmlShareData) from the message itself, and finally parses the sender's user
 * data. The nested Relate also offers single-object and list parsers, each returning what it could
 * parse and logging the failures.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyMsg implements Serializable {
	private static final long serialVersionUID = -139090822104313400L;
	private int id;
	private int uid;
	private String nickname;
	private String msgbody;
	private String msgtype;
	private String subject;
	private String execcmd;
	private String exectype;
	private String contype;
	private String avatar;
	private String sendtime;
	/**
	 * Replaced by getNotifyMsgFromJSONObject with a hand-built Relate whenever the JSON has a
	 * relate key.
	 */
	private NotifyMsg.Relate relate;
	private Relation userData;

	/**
	 * Related target of a message: display text and image, routing fields execcmd, exectype and
	 * contype, share data and image size. Gson fills it by field name in the parsers below.
	 */
	public static class Relate implements Serializable {
		private static final long	serialVersionUID	= 1806549278277563857L;
		private String				content;
		private String				img;
		private String				title;
		private String				exectype;
		private String				contype;
		private String				execcmd;
		private String				picurl;
		private int					imgwidth;
		private int					imgheight;
		private String				imgUrl;
		private String				msgId ;
		private ShareData shareData ;
		private String htmlShareData;
		public String getContent() {
			return content;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public int getImgheight() {
			return imgheight;
		}

		public int getImgwidth() {
			return imgwidth;
		}

		public String getContype() {
			return contype;
		}

		public String getPicurl() {
			return picurl;
		}

		public String getImg() {
			return img;
		}

		public String getTitle() {
			return title;
		}

		public String getExectype() {
			return exectype;
		}

		public String getExeccmd() {
			return execcmd;
		}
		
		public String getMsgId(){
			return msgId ;
		}
		public ShareData getShareData(){
			return shareData;
		}
		
		public String getHtmlShareData(){
			return htmlShareData;
		}
		
		public void setHtmlShareData(String htmlShareData){
			this.htmlShareData = htmlShareData;
		}
		
		public void setContent(String content) {
			this.content = content;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setImgheight(int imgheight) {
			this.imgheight = imgheight;
		}

		public void setImgwidth(int imgwidth) {
			this.imgwidth = imgwidth;
		}

		public void setContype(String contype) {
			this.contype = contype;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setExectype(String exectype) {
			this.exectype = exectype;
		}

		public void setExeccmd(String execcmd) {
			this.execcmd = execcmd;
		}
		
		public void setMsgId(String msgId){
			this.msgId = msgId ;
		}
		
		public void setShareData(ShareData shareData){
			this.shareData = shareData ;
		}

		/**
		 * JSON key names read by getNotifyMsgFromJSONObject when copying the relate object; the
		 * first eight equal the matching field names.
		 */
		public static final String CONTENT = "content";
		public static final String IMG = "img";
		public static final String EXECCMD = "execcmd";
		public static final String EXECTYPE = "exectype";
		public static final String CONTYPE = "contype";
		public static final String TITLE = "title";
		public static final String MSGID = "msgId" ;
		public static final String HTMLSHAREDATA = "htmlShareData";
		public static final String RELATE = "relate";
		
		
		/**
		 * Parses each array element with Gson after turning it back into text. An element that
		 * fails is logged and skipped, so the result is never null and keeps array order; e.g.
		 * three elements with the second malformed yield a list of two.
		 */
		public static final ArrayList<Relate> getRelateInnerListFromJSONObject(Gson gson,JSONArray jsonArray){
			ArrayList<Relate> list = new ArrayList<Relate>() ;
			for(int i=0;i<jsonArray.length();i++){
				Relate relate = null ;
				try{
					relate = gson.fromJson(jsonArray.get(i).toString(), Relate.class) ;
				}catch(Exception e){
					NetworkUtils.log(e.getMessage());
					relate = null ;
				}
				if(relate!=null){
					list.add(relate);
				}
			}
			return list ;
		}
		
		/**
		 * Single-object form: returns the Gson-parsed Relate, or null after logging when parsing
		 * throws.
		 */
		public static final Relate getRelateFromJSONObject(Gson gson,JSONObject jObj){
			Relate relate = null ;
			try{
				relate = gson.fromJson(jObj.toString(), Relate.class) ;
			}catch(Exception e){
				NetworkUtils.log(e.getMessage());
				relate = null ;
			}
			return relate ;
		}
		/**
		 * Each element is a wrapper whose data object holds the Relate fields. An element without
		 * a data object throws, is logged and skipped, the same as one whose data Gson cannot
		 * parse.
		 */
		public static final ArrayList<Relate> getRelateListFromJSONObject(Gson gson,JSONArray jArray){
			ArrayList<Relate> list = new ArrayList<Relate>() ;
			for(int i=0;i<jArray.length();i++){
				Relate relate = null;
				try{
					String type = jArray.getJSONObject(i).optString("type");
					JSONObject data = jArray.getJSONObject(i).getJSONObject("data");
					relate = gson.fromJson(data.toString(), Relate.class) ;
					if(data.optString("litpic")!=null){
						relate.setImg(data.optString("litpic"));
					}
					// shareData is rebuilt through ShareData's own parser when data carries it as
					// an object, replacing whatever Gson put there.
					if(data.optJSONObject("shareData")!=null){
						relate.setShareData(ShareData.getShareDataFromJSONObject(gson, data.optJSONObject("shareData")));
					}
				}catch(Exception e){
					NetworkUtils.log(e.getMessage());
					relate = null;
				}
				if(relate!=null){
					list.add(relate);
				}
			}
			return list ;
		}
	}
	
	private int badge;

	private int readcount;

	private int isFocus;
	
	private String htmlShareData;
	
	private String litpic ;		// list图片
	
	private float litpicRatio ;	// list图片宽高比例

	public String getAvatar() {
		return avatar;
	}

	public int getBadge() {
		return badge;
	}

	public String getExectype() {
		return exectype;
	}

	public String getContype() {
		return contype;
	}

	public String getExeccmd() {
		return execcmd;
	}
	
	public String getHtmlShareData(){
		return htmlShareData;
	}

	public int getId() {
		return id;
	}

	public int getIsFocus(){
		return isFocus;
	}
	
	public String getLitpic(){
		return litpic;
	}
	public float getLitpicRatio(){
		return litpicRatio;
	}
	public String getMsgbody() {
		return msgbody;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getNickname() {
		return nickname;
	}

	public int getReadcount() {
		return readcount;
	}

	public Relate getRelate() {
		return relate;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getSubject() {
		return subject;
	}

	public int getUid() {
		return uid;
	}

	public Relation getUserData() {
		return userData;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public void setContype(String contype) {
		this.contype = contype;
	}

	public void setExeccmd(String execcmd) {
		this.execcmd = execcmd;
	}

	public void setExectype(String exectype) {
		this.exectype = exectype;
	}

	public void setHtmlShareData(String htmlShareData){
		this.htmlShareData = htmlShareData;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setIsFocus(int isFocus){
		this.isFocus = isFocus ;
	}
	
	public void setLitpic(String litpic){
		this.litpic = litpic;
	}
	
	public void setLitpicRatio(float litpicRatio){
		this.litpicRatio = litpicRatio;
	}
	
	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setReadcount(int readcount) {
		this.readcount = readcount;
	}
	public void setRelate(NotifyMsg.Relate relate) {
		this.relate = relate;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserData(Relation userData) {
		this.userData = userData;
	}

	/**
	 * Top-level JSON key names. Of these, only RELATE is read by the parser below; the other
	 * fields are filled by Gson through matching field names.
	 */
	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String NICKNAME = "nickname";
	public static final String MSGBODY = "msgbody";
	public static final String MSGTYPE = "msgtype";
	public static final String SUBJECT = "subject";
	public static final String EXECTYPE = "exectype";
	public static final String CONTYPE = "contype";
	public static final String AVATAR = "avatar";
	public static final String SENDTIME = "sendtime";
	public static final String READCOUNT = "readcount";
	public static final String EXECCMD = "execcmd";
	public static final String RELATE = "relate";
	
	//路由跳转链接type
	public static final String TYPE_ORDER = "orderid";
	
	public static final String TYPE_COMMENT = "commentid";		//跳转到文章评论
	
	public static final String TYPE_HTML = "html";			//跳转到html详情页面
	
	public static final String TYPE_ORDERCONFIRM = "orderconfirm";		//跳转到确认收货评论
	
	public static final String TYPE_GOODSLIST = "goodsList";	//跳转到商品列表
	
	public static final String TYPE_ARTICLE = "cid";		//跳转到文章列表
	
	public static final String TYPE_USER = "uid";			//跳转到用户详情页
	
	public static final String TYPE_FANS = "fans";
	
	public static final String TYPE_CHAT = "chat";			//跳转到IM
	
	public static final String TYPE_CHANNEL = "channel";	//跳转到channel
	
	public static final String TYPE_WEB_SHARE_SHARE = "webShowShare";	//跳转到share列表
	
	public static final String TYPE_WEB_INI_SHARE = "webIniShare";	//跳转到share列表
	
	/**
	 * Gson runs before the try, so a message JSON that Gson cannot map throws to the caller; only
	 * the later steps are guarded.
	 */
	public static final NotifyMsg getNotifyMsgFromJSONObject(Gson gson, JSONObject jObj) {
		NotifyMsg msg = gson.fromJson(jObj.toString(), NotifyMsg.class);
		try {
			// When relate is present, a fresh Relate is built from only the listed keys, so values
			// Gson had put in the message's relate from other keys, such as picurl, image size or
			// shareData, are discarded. If relate is not a JSON object, relateObj is null and the
			// first read throws into the catch.
			if (jObj.has(NotifyMsg.RELATE)) {
				JSONObject relateObj = jObj.optJSONObject("relate");
				Relate relate = new Relate();
				relate.setContent(relateObj.optString(Relate.CONTENT));
				relate.setTitle(relateObj.optString(Relate.TITLE));
				relate.setImg(relateObj.optString(Relate.IMG));
				relate.setExeccmd(relateObj.optString(Relate.EXECCMD));
				relate.setExectype(relateObj.optString(Relate.EXECTYPE));
				relate.setContype(relateObj.optString(Relate.CONTYPE));
				// msgId is copied too, but unlike the fields below it has no fallback from the
				// message.
				relate.setMsgId(relateObj.optString(Relate.MSGID));
				relate.setHtmlShareData(relateObj.optString(Relate.HTMLSHAREDATA));
				// empty fields of the relate object fall back to the message's own values
				if(StringUtils.isEmpty(relate.getExeccmd())){
					relate.setExeccmd(msg.getExeccmd());
				}
				if(StringUtils.isEmpty(relate.getContype())){
					
					relate.setContype(msg.getContype());
				}
				if(StringUtils.isEmpty(relate.getExectype())){
					relate.setExectype(msg.getExectype());
				}
				if(StringUtils.isEmpty(relate.getTitle())){
					// The title falls back to the message subject, not to a title field; e.g. an
					// empty relate title with a subject set takes the subject.
					relate.setTitle(msg.getSubject());
				}
				if(StringUtils.isEmpty(relate.getHtmlShareData())){
					relate.setHtmlShareData(msg.getHtmlShareData());
				}
				msg.setRelate(relate);
			}
			// Runs after relate is attached, so a failure here also reaches the catch, which
			// clears relate even though it was built.
			msg.setUserData(Relation.getUserFromJSONObject(gson, jObj.optJSONObject("userData")));
		} catch (Exception e) {
			// On any failure the message keeps its Gson-filled fields but loses relate, and it is
			// still returned.
			msg.setRelate(null);
			NetworkUtils.log(e.getMessage());
		}
		return msg;
	}
}
