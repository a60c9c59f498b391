/*
 * Models one auction lot and builds it from server JSON. getAuctionFromJSONObject fills the detail
 * fields, nested images, bids, comments, seller and winner data and auto-bid settings, while
 * getAuctionSimpleFromJSONObject and getAuctioniSimpleListFromJSONArray fill smaller subsets for
 * one object and for a list. The parsers read with org.json opt* calls, so a missing key becomes a
 * default value rather than an error. Each parser also catches exceptions, so bad input cuts
 * parsing short instead of failing the caller. getState(Context) then derives a display code from
 * the parsed times, bid count, winner id and order id, compared with the server time and the
 * logged-in user.
 */
package com.welvivik.cigar.model;

import android.content.Context;

import com.google.gson.Gson;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseObject, which supplies the setters the parsers call but this class does not declare,
 * such as setId, setLitpic, setTitle, setUserData and setShareData.
 */
public class Auction extends BaseObject implements Serializable {
	/**
	 * Kept constant so Java serialization still accepts instances written earlier, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 6829759836358137664L;

	/**
	 * Review codes stored in condition; getAuctionFromJSONObject maps the server's disabled value
	 * onto them.
	 */
	public static final int CONDITION_NOT_CHECK = 1; // 非审核状态
	public static final int CONDITION_PASS = 0; // 审核通过
	public static final int CONDITION_NOT_PASS = -1; // 审核未通过

	// 拍品竞拍状态
	public static final int STATE_NORMAL = 0; // 正常拍卖中
	public static final int STATE_END = 1; // 竞拍已结束，你未中标
	/**
	 * getState(Context) never returns this code; a lot that ended with no bids gets
	 * STATE_END_PRICE_NOT_PASS instead.
	 */
	public static final int STATE_END_NO = 2; // 竞拍已结束，无人中标
	public static final int STATE_SUCCESS = 3; // 竞拍已结束，你已中标，去付款
	public static final int STATE_SUCCESS_PAY = 4; // 竞拍已结束，你已中标并付款
	/**
	 * The codes are not ordered by time (-1 comes before 0, and 5 is also an ended state), so
	 * compare them by equality only.
	 */
	public static final int STATE_NOT_START = -1; // 未开始
	public static final int STATE_END_PRICE_NOT_PASS = 5; // 底价未达，流拍

	public static final String ID = "id";
	public static final String AUCTION = "auction";

	/**
	 * getState(Context) treats any nonzero value as the winner having paid.
	 */
	private int orderId; // 订单id
	/**
	 * Read from bid_num; getState(Context) treats 0 as no bids, which makes an ended lot count as
	 * passed in.
	 */
	private int addPriceTimes;// 加价次数
	private float cashDeposit;// 保证金
	private float myCashDeposit;// 已交保证金
	/**
	 * getState(Context) compares this with the logged-in user's id to decide whether the viewer
	 * won.
	 */
	private int lastBidUid; // 最后一个参拍者uid
	private int isRemind;// 是否关注了提醒
	private int noticeTimes;// 关注了提醒的用户数
	private int rateTimes;
	/**
	 * Plain image addresses from imglist; the full parser always sets a list, while the simple
	 * parsers leave it null.
	 */
	private List<String> imglist;
	/**
	 * Images with width and height from imgdatalist; set only by the full parser, as with imglist.
	 */
	private List<ImageDataList> imgdatalist;
	private String wine_note;
	/**
	 * Read from overtime and compared directly with serverTime, so both must use the same unit and
	 * clock.
	 */
	private long endTime;// 结束时间
	private long startTime;// 开始时间
	private float freight;// 默认运费
	/**
	 * Read from base_price. Like the other float amounts here, it becomes Float.NaN rather than 0
	 * when the key is missing, because optDouble returns NaN.
	 */
	private float price;// 起拍价格
	/**
	 * Read from the JSON key price, while the field price comes from base_price.
	 */
	private float priceNew;// 当前价格
	private float addPrice;// 加价幅度
	/**
	 * Not filled by any parser in this class; getState() returns this field, whereas
	 * getState(Context) computes the code from times and ids.
	 */
	private int state;// 0:正常拍卖中，1:竞拍已结束，你未中标,2:竞拍已结束，无人中标,3:'竞拍已结束，你已中标，去付款', 4:'竞拍已结束，你已中标并付款', -1:'未开始'
	private int hits;// 浏览人数
	private float myBidPrice;// 我的参拍价格
	/**
	 * No parser here reads it from JSON, so it stays 0 until setServerTime is called.
	 * getState(Context) depends on it; at 0, any positive start time counts as not started.
	 */
	private long serverTime; // 服务器当前时间
	/**
	 * Set only when biddingList is a non-empty array; otherwise it stays null rather than empty.
	 */
	private List<AuctionPrice> auctionPriceList;
	private AutoBidSet autoBidSet;// 自动竞拍设置
	/**
	 * The winner's user data from successUserData; null when that key is absent.
	 */
	private Relation successUserData;
	/**
	 * Holds a CONDITION_ code, or the raw disabled value when that value is not -2, -1 or 0.
	 */
	private int condition;// 审核状态
	private String conditionReason;// 审核不通过原因
	private String topic;
	/**
	 * Not filled by the parsers here; appraiseSize is read separately from sellerAppraiseNum.
	 */
	private ArrayList<Rate> appraiseList;
	private int appraiseSize;
	private int self_operate;// 是否是自主经营
	private String gpsAddr;
	private String gpsLat;
	private String gpsLng;
	private String surface;
	private String weight;// 拍品重量
	private String size;// 拍品规格
	/**
	 * getState(Context) takes 0 as no winner, so a lot that ended with bids but no winner counts
	 * as passed in for missing the reserve.
	 */
	private int success_uid;
	private String region_name;
	private String chateau_name;
	private String wine_type;
	private String year;
	private String pack_date;
	private String barrel_shaped;
	private String raw_materials;
	private String alcoholic;
	/**
	 * Parsed with optInt, so a fractional amount loses its fraction, unlike the float prices.
	 */
	private int reserve_price;
	private String post_note;
	private int reptimes;
	private float market_price;
	private String cate;
	/**
	 * Null unless commentlist is a non-empty array.
	 */
	private List<Comment> commentlist;
	private int enable_anonymous;
	private String artist;
	private String area;
	
	public float getAddPrice() {
		return addPrice;
	}

	public int getAddPriceTimes() {
		return addPriceTimes;
	}

	public String getAlcoholic() {
		return alcoholic;
	}

	public ArrayList<Rate> getAppraiseList() {
		return appraiseList;
	}

	public int getAppraiseSize() {
		return appraiseSize;
	}

	public String getArea() {
		return area;
	}

	public String getArtist() {
		return artist;
	}

	public List<AuctionPrice> getAuctionPriceList() {
		return auctionPriceList;
	}

	public AutoBidSet getAutoBidSet() {
		return autoBidSet;
	}

	public String getBarrel_shaped() {
		return barrel_shaped;
	}

	public float getCashDeposit() {
		return cashDeposit;
	}

	public String getCate() {
		return cate;
	}

	public String getChateau_name() {
		return chateau_name;
	}

	public List<Comment> getCommentlist() {
		return commentlist;
	}

	public int getCondition() {
		return condition;
	}

	public String getConditionReason() {
		return conditionReason;
	}

	public int getEnable_anonymous() {
		return enable_anonymous;
	}

	public long getEndTime() {
		return endTime;
	}

	public float getFreight() {
		return freight;
	}

	public String getGpsAddr() {
		return gpsAddr;
	}

	public String getGpsLat() {
		return gpsLat;
	}

	public String getGpsLng() {
		return gpsLng;
	}

	public int getHits() {
		return hits;
	}
	
	public List<ImageDataList> getImgdatalist() {
		return imgdatalist;
	}

	public List<String> getImglist() {
		return imglist;
	}

	public int getIsRemind() {
		return isRemind;
	}

	public int getLastBidUid() {
		return lastBidUid;
	}

	public float getMarket_price() {
		return market_price;
	}

	public float getMyBidPrice() {
		return myBidPrice;
	}

	public float getMyCashDeposit() {
		return myCashDeposit;
	}

	public int getNoticeTimes() {
		return noticeTimes;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getPack_date() {
		return pack_date;
	}

	public String getPost_note() {
		return post_note;
	}

	public float getPrice() {
		return price;
	}

	public float getPriceNew() {
		return priceNew;
	}

	public int getRateTimes() {
		return rateTimes;
	}

	public String getRaw_materials() {
		return raw_materials;
	}

	public String getRegion_name() {
		return region_name;
	}

	/**
	 * This class keeps its own reptimes field and answers the base-class accessor and its matching
	 * setter from it.
	 */
	@Override
	public int getReptimes() {
		return reptimes;
	}

	public int getReserve_price() {
		return reserve_price;
	}

	public int getSelf_operate() {
		return self_operate;
	}

	public long getServerTime() {
		return serverTime;
	}

	public String getSize() {
		return size;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getState() {
		return state;
	}

	public Relation getSuccessUserData() {
		return successUserData;
	}

	public int getSuccess_uid() {
		return success_uid;
	}

	public String getSurface() {
		return surface;
	}

	public String getTopic() {
		return topic;
	}

	public String getWeight() {
		return weight;
	}

	public String getWine_note() {
		return wine_note;
	}

	public String getWine_type() {
		return wine_type;
	}

	public String getYear() {
		return year;
	}

	public void setAddPrice(float addPrice) {
		this.addPrice = addPrice;
	}

	public void setAddPriceTimes(int addPriceTimes) {
		this.addPriceTimes = addPriceTimes;
	}

	public void setAlcoholic(String alcoholic) {
		this.alcoholic = alcoholic;
	}

	public void setAppraiseList(ArrayList<Rate> appraiseList) {
		this.appraiseList = appraiseList;
	}

	public void setAppraiseSize(int appraiseSize) {
		this.appraiseSize = appraiseSize;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAuctionPriceList(List<AuctionPrice> auctionPriceList) {
		this.auctionPriceList = auctionPriceList;
	}

	public void setAutoBidSet(AutoBidSet autoBidSet) {
		this.autoBidSet = autoBidSet;
	}

	public void setBarrel_shaped(String barrel_shaped) {
		this.barrel_shaped = barrel_shaped;
	}

	public void setCashDeposit(float cashDeposit) {
		this.cashDeposit = cashDeposit;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setChateau_name(String chateau_name) {
		this.chateau_name = chateau_name;
	}

	public void setCommentlist(List<Comment> commentlist) {
		this.commentlist = commentlist;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public void setConditionReason(String conditionReason) {
		this.conditionReason = conditionReason;
	}

	public void setEnable_anonymous(int enable_anonymous) {
		this.enable_anonymous = enable_anonymous;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public void setGpsAddr(String gpsAddr) {
		this.gpsAddr = gpsAddr;
	}

	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}

	public void setGpsLng(String gpsLng) {
		this.gpsLng = gpsLng;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
	
	public void setImgdatalist(List<ImageDataList> imgdatalist) {
		this.imgdatalist = imgdatalist;
	}

	public void setImglist(List<String> imglist) {
		this.imglist = imglist;
	}

	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}

	public void setLastBidUid(int lastBidUid) {
		this.lastBidUid = lastBidUid;
	}

	public void setMarket_price(float market_price) {
		this.market_price = market_price;
	}

	public void setMyBidPrice(float myBidPrice) {
		this.myBidPrice = myBidPrice;
	}

	public void setMyCashDeposit(float myCashDeposit) {
		this.myCashDeposit = myCashDeposit;
	}

	public void setNoticeTimes(int noticeTimes) {
		this.noticeTimes = noticeTimes;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setPack_date(String pack_date) {
		this.pack_date = pack_date;
	}

	public void setPost_note(String post_note) {
		this.post_note = post_note;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPriceNew(float priceNew) {
		this.priceNew = priceNew;
	}

	public void setRateTimes(int rateTimes) {
		this.rateTimes = rateTimes;
	}

	public void setRaw_materials(String raw_materials) {
		this.raw_materials = raw_materials;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	@Override
	public void setReptimes(int reptimes) {
		this.reptimes = reptimes;
	}

	public void setReserve_price(int reserve_price) {
		this.reserve_price = reserve_price;
	}

	public void setSelf_operate(int self_operate) {
		this.self_operate = self_operate;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSuccessUserData(Relation successUserData) {
		this.successUserData = successUserData;
	}

	public void setSuccess_uid(int success_uid) {
		this.success_uid = success_uid;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWine_note(String wine_note) {
		this.wine_note = wine_note;
	}

	public void setWine_type(String wine_type) {
		this.wine_type = wine_type;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Filled only through Gson in getAutoBidSetJSONObject, so its field names must match the JSON
	 * keys exactly. As a non-static inner class it can hold a reference to an enclosing Auction,
	 * and Java serialization writes that reference along with it when it is set.
	 */
	public class AutoBidSet implements Serializable {
		private static final long serialVersionUID = -5628253564988277913L;
		private int bid_num;
		private long edittime;
		private float max_price;
		private int anonymous;

		public int getAnonymous() {
			return anonymous;
		}

		public int getBid_num() {
			return bid_num;
		}

		public long getEdittime() {
			return edittime;
		}

		public float getMax_price() {
			return max_price;
		}

		public void setAnonymous(int anonymous) {
			this.anonymous = anonymous;
		}

		public void setBid_num(int bid_num) {
			this.bid_num = bid_num;
		}

		public void setEdittime(long edittime) {
			this.edittime = edittime;
		}

		public void setMax_price(float max_price) {
			this.max_price = max_price;
		}

	}

	/**
	 * Full parser for one lot. Scalar fields come first, then nested arrays and objects. A single
	 * try block covers every step, so an exception stops parsing there, keeps what was already
	 * set, logs the message and still returns the lot. For example, a non-object entry inside
	 * imgdatalist makes getJSONObject throw, so imgdatalist, imglist, video, user data, title,
	 * condition and every later field keep their defaults.
	 */
	public static final Auction getAuctionFromJSONObject(Gson gson, JSONObject jsonObject) {
		Auction auction = new Auction();
		try {
			auction.setId(jsonObject.optInt("id"));
			auction.setLitpic(jsonObject.optString("litpic"));
			auction.setAddPrice((float) jsonObject.optDouble("markup"));
			auction.setAddPriceTimes(jsonObject.optInt("bid_num"));
			auction.setContent_body(jsonObject.optString("content_body"));
			auction.setEndTime(jsonObject.optLong("overtime"));
			auction.setStartTime(jsonObject.optLong("starttime"));
			auction.setFreight((float) jsonObject.optDouble("shipping_fee"));
			auction.setPosttime(jsonObject.optLong("posttime"));
			auction.setPrice((float) jsonObject.optDouble("base_price"));
			auction.setPriceNew((float) jsonObject.optDouble("price"));
			auction.setShareurl(jsonObject.optString("shareurl"));
			auction.setNoticeTimes(jsonObject.optInt("remind_num"));
			auction.setCashDeposit((float) jsonObject
					.optDouble("cashDeposit"));
			auction.setMyCashDeposit((float) jsonObject
					.optDouble("myCashDeposit"));
			auction.setOrderId(jsonObject.optInt("order_id"));
			auction.setLastBidUid(jsonObject.optInt("last_bid_uid"));
			auction.setIsRemind(jsonObject.optInt("isRemind"));
			auction.setAppraiseSize(jsonObject.optInt("sellerAppraiseNum"));
			auction.setTitle2(jsonObject.optString("title2"));
			auction.setRegion_name(jsonObject.optString("region_name"));
			auction.setChateau_name(jsonObject.optString("chateau_name"));
			auction.setWine_type(jsonObject.optString("wine_type"));
			auction.setYear(jsonObject.optString("year"));
			auction.setPack_date(jsonObject.optString("pack_date"));
			auction.setBarrel_shaped(jsonObject.optString("barrel_shaped"));
			auction.setRaw_materials(jsonObject.optString("raw_materials"));
			auction.setAlcoholic(jsonObject.optString("alcoholic"));
			auction.setReserve_price(jsonObject.optInt("reserve_price"));
			auction.setSuccess_uid(jsonObject.optInt("success_uid"));
			auction.setPost_note(jsonObject.optString("post_note"));
			auction.setMarket_price((float) jsonObject
					.optDouble("market_price"));
			auction.setCate(jsonObject.optString("cate"));
			auction.setEnable_anonymous(jsonObject.optInt("enable_anonymous"));
			auction.setMyBidPrice((float) jsonObject.optDouble("myBidPrice"));

			// 拍品图片列表
			JSONArray imgdatalistJSONArray = jsonObject.optJSONArray("imgdatalist");
			List<ImageDataList> imgdatalist = new ArrayList<ImageDataList>();
			// An entry lacking filepath, imgwidth or imgheight gets an empty path or a size of 0,
			// so parsing continues with the later fields.
			if (imgdatalistJSONArray != null && imgdatalistJSONArray.length() > 0) {
				// getJSONObject(i) is called once per field; a non-object entry throws on the
				// first call and ends the whole parse through the outer catch.
				for (int i = 0; i < imgdatalistJSONArray.length(); i++) {
					ImageDataList imgDataList = new ImageDataList();
					imgDataList.setFilepath(imgdatalistJSONArray.getJSONObject(i).optString("filepath"));
					imgDataList.setImgwidth(imgdatalistJSONArray.getJSONObject(i).optInt("imgwidth"));
					imgDataList.setImgheight(imgdatalistJSONArray.getJSONObject(i).optInt("imgheight"));
					imgdatalist.add(imgDataList);
				}
			}
			auction.setImgdatalist(imgdatalist);

			JSONArray prodiuctImagesJSONArray = jsonObject.optJSONArray("imglist");
			List<String> producImages = new ArrayList<String>();
			if (prodiuctImagesJSONArray != null && prodiuctImagesJSONArray.length() > 0) {
				for (int i = 0; i < prodiuctImagesJSONArray.length(); i++) {
					producImages.add(prodiuctImagesJSONArray.getString(i));
				}
			}
			auction.setImglist(producImages);

			JSONObject videoJSONJSONObject = jsonObject.optJSONObject("video");
			if (videoJSONJSONObject != null) {
				Video video = Video.getVideoFromJSONObject(gson, videoJSONJSONObject);
				auction.setVideo(video);
			}

			JSONObject userDataJSONObject = jsonObject.optJSONObject("userData");
			if (userDataJSONObject != null) {
				Relation userData = Relation.getUserFromJSONObject(gson, userDataJSONObject);
				// isFocus is read from the lot's top level, not from inside userData, and is
				// stored on the seller's relation.
				userData.setIsFocus(jsonObject.optInt("isFocus"));
				auction.setUserData(userData);
			}

			JSONObject successUserJSONObject = jsonObject.optJSONObject("successUserData");
			if (successUserJSONObject != null) {
				Relation sellerRelation = Relation.getUserFromJSONObject(gson, successUserJSONObject);
				auction.setSuccessUserData(sellerRelation);
			}
			// The title is set only after the nested objects, so a failure while parsing video,
			// userData or successUserData leaves the title unset.
			auction.setTitle(jsonObject.optString("title"));
			auction.setSurface(jsonObject.optString("surface"));
			// 审核状态
			int conditionStatus = jsonObject.optInt("disabled");

			// Remaps the server's disabled code: -2 becomes CONDITION_NOT_PASS (-1), -1 becomes
			// CONDITION_NOT_CHECK (1), and 0 stays CONDITION_PASS. Any other value passes through
			// unchanged; a raw 1 then reads the same as CONDITION_NOT_CHECK. A missing key gives 0
			// and so counts as passed.
			switch (conditionStatus) {
			case -2:
				conditionStatus = CONDITION_NOT_PASS;
				break;
			case -1:
				conditionStatus = CONDITION_NOT_CHECK;
				break;
			case 0:
				conditionStatus = CONDITION_PASS;
				break;
			default:
				break;
			}

			auction.setCondition(conditionStatus);
			auction.setConditionReason(jsonObject.optString("audit_msg"));

			JSONArray auctionPriceListJSONArray = jsonObject.optJSONArray("biddingList");
			if (auctionPriceListJSONArray != null && auctionPriceListJSONArray.length() > 0) {
				List<AuctionPrice> auctionPriceList = AuctionPrice.getAuctionPriceListFromJSONArray(auctionPriceListJSONArray);
				auction.setAuctionPriceList(auctionPriceList);
			}

			auction.setHits(jsonObject.optInt("hits"));

			auction.setTopic(jsonObject.optString("topic"));
			auction.setSelf_operate(jsonObject.optInt("self_operate"));
			auction.setContype(jsonObject.optInt("contype"));
			auction.setWine_note(jsonObject.optString("wine_note"));
			auction.setReptimes(jsonObject.optInt("reptimes"));
			JSONArray commentJsonArray = jsonObject.optJSONArray("commentlist");
			if (commentJsonArray != null && commentJsonArray.length() > 0) {
				List<Comment> commentlist = Comment.getCommentListFromJSONObject(gson, commentJsonArray);
				auction.setCommentlist(commentlist);

			}

			// Goes through Gson, so a wrongly typed value inside autoBidSet throws, is caught
			// below, and shareData is then never read.
			JSONObject autoBidSetJSONObject = jsonObject.optJSONObject("autoBidSet");
			if (autoBidSetJSONObject != null) {
				AutoBidSet autoBidSet = getAutoBidSetJSONObject(gson, autoBidSetJSONObject);
				auction.setAutoBidSet(autoBidSet);
			}
			
			JSONObject shareDataJSONObject = jsonObject.optJSONObject("shareData");
			if (shareDataJSONObject != null) {
				ShareData shareData = ShareData.getShareDataFromJSONObject(gson, shareDataJSONObject);
				auction.setShareData(shareData);
			}

		} catch (Exception e) {
			NetworkUtils.log("parseAuction error:" + e.getMessage());
		}

		return auction;

	}

	/**
	 * Lighter single-object parser. It reads the same keys as the full parser for prices, times
	 * and deposits, plus gps_addr, gps_lat and gps_lng, which the full parser does not read. It
	 * skips images, bids, comments, user data, title and condition. Exceptions are caught without
	 * logging, and the partly filled lot is returned.
	 */
	public static final Auction getAuctionSimpleFromJSONObject(JSONObject jsonObject) {
		Auction auction = new Auction();
		try {
			auction.setId(jsonObject.optInt("id"));
			auction.setLitpic(jsonObject.optString("litpic"));
			auction.setAddPrice((float) jsonObject.optDouble("markup"));
			auction.setAddPriceTimes(jsonObject.optInt("bid_num"));
			auction.setContent_body(jsonObject.optString("content_body"));
			auction.setEndTime(jsonObject.optLong("overtime"));
			auction.setStartTime(jsonObject.optLong("starttime"));
			auction.setFreight((float) jsonObject.optDouble("shipping_fee"));
			auction.setPosttime(jsonObject.optLong("posttime"));
			auction.setPrice((float) jsonObject.optDouble("base_price"));
			auction.setPriceNew((float) jsonObject.optDouble("price"));
			auction.setShareurl(jsonObject.optString("shareurl"));
			auction.setWine_note(jsonObject.optString("wine_note"));
			auction.setNoticeTimes(jsonObject.optInt("remind_num"));
			auction.setCashDeposit((float) jsonObject
					.optDouble("cashDeposit"));
			auction.setMyCashDeposit((float) jsonObject
					.optDouble("myCashDeposit"));
			auction.setOrderId(jsonObject.optInt("order_id"));
			auction.setLastBidUid(jsonObject.optInt("last_bid_uid"));
			auction.setIsRemind(jsonObject.optInt("isRemind"));
			auction.setAppraiseSize(jsonObject.optInt("sellerAppraiseNum"));
			auction.setEnable_anonymous(jsonObject.optInt("enable_anonymous"));
			auction.setMyBidPrice((float) jsonObject.optDouble("myBidPrice"));
			auction.setSurface(jsonObject.optString("surface"));
			auction.setGpsAddr(jsonObject.optString("gps_addr"));
			// An address whose text contains null anywhere, such as a JSON null that arrives as
			// text, is cleared to the empty string. The test is on the substring, not the whole
			// value.
			if (auction.getGpsAddr() != null) {
				if (auction.getGpsAddr().contains("null")) {
					auction.setGpsAddr("");
				}
			}
			auction.setGpsLat(jsonObject.optString("gps_lat"));
			auction.setGpsLng(jsonObject.optString("gps_lng"));
			auction.setCate(jsonObject.optString("cate"));
			
			JSONObject shareDataJSONObject = jsonObject.optJSONObject("shareData");
			if (shareDataJSONObject != null) {
				// Uses a new Gson instance because this method takes no Gson parameter.
				ShareData shareData = ShareData.getShareDataFromJSONObject(new Gson(), shareDataJSONObject);
				auction.setShareData(shareData);
			}
		} catch (Exception e) {
			
		}
		return auction;
	}

	/**
	 * Parses each element of a list response. Each element has its own try block, so a bad element
	 * is logged and left out while the rest are kept; the result can therefore be shorter than
	 * jsonArray. Unlike the single-object parsers, a failing element is never returned partly
	 * filled. jsonArray must not be null, because length() is called outside any try.
	 */
	public static final ArrayList<Auction> getAuctioniSimpleListFromJSONArray(Gson gson, JSONArray jsonArray) {
		ArrayList<Auction> auctionList = new ArrayList<Auction>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Auction auction = new Auction();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				auction.setId(jsonObject.optInt("id"));
				auction.setLitpic(jsonObject.optString("litpic"));
				auction.setAddPrice((float) jsonObject.optDouble("markup"));
				auction.setAddPriceTimes(jsonObject.optInt("bid_num"));
				auction.setEndTime(jsonObject.optLong("overtime"));
				auction.setStartTime(jsonObject.optLong("starttime"));
				auction.setPosttime(jsonObject.optLong("posttime"));
				auction.setPrice((float) jsonObject.optDouble("base_price"));
				auction.setPriceNew((float) jsonObject.optDouble("price"));
				auction.setOrderId(jsonObject.optInt("order_id"));
				auction.setLastBidUid(jsonObject.optInt("last_bid_uid"));
				auction.setIsRemind(jsonObject.optInt("isRemind"));
				auction.setTitle2(jsonObject.optString("title2"));
				auction.setSuccess_uid(jsonObject.optInt("success_uid"));
				auction.setMarket_price((float) jsonObject.optDouble("market_price"));
				auction.setEnable_anonymous(jsonObject.optInt("enable_anonymous"));
				auction.setMyBidPrice((float) jsonObject.optDouble("myBidPrice"));
				
				auction.setCashDeposit((float) jsonObject.optDouble("cashDeposit"));
				auction.setMyCashDeposit((float) jsonObject.optDouble("myCashDeposit"));

				Relation userData = Relation.getUserFromJSONObject(gson, jsonObject.optJSONObject("userData"));
				userData.setIsFocus(jsonObject.optInt("isFocus"));
				auction.setUserData(userData);

				auction.setSurface(jsonObject.optString("surface"));

				JSONObject successUserJSONObject = jsonObject.optJSONObject("successUserData");
				if (successUserJSONObject != null) {
					Relation sellerRelation = Relation.getUserFromJSONObject(gson, successUserJSONObject);
					auction.setSuccessUserData(sellerRelation);
				}

				// 拍品名字
				auction.setTitle(jsonObject.optString("title"));

				// 审核状态在列表中读取但未使用
				jsonObject.optInt("disabled");

				auction.setHits(jsonObject.optInt("hits"));
				auction.setSelf_operate(jsonObject.optInt("self_operate"));
				
				JSONObject shareDataJSONObject = jsonObject
						.optJSONObject("shareData");
				if (shareDataJSONObject != null) {
					ShareData shareData = ShareData
							.getShareDataFromJSONObject(gson,
									shareDataJSONObject);
					auction.setShareData(shareData);
				}
				auctionList.add(auction);

			} catch (Exception e) {
				NetworkUtils.log("parseAuctionSimple error:" + e.getMessage());
			}

		}
		return auctionList;

	}

	/**
	 * Round-trips through the JSONObject's text so Gson can map keys to AutoBidSet fields by name.
	 * Unknown keys are ignored, and missing keys leave fields at 0.
	 */
	public static final AutoBidSet getAutoBidSetJSONObject(Gson gson, JSONObject jsonObject) {

		AutoBidSet autoBidSet = gson.fromJson(jsonObject.toString(), AutoBidSet.class);

		return autoBidSet;

	}

	/**
	 * 整理拍卖品状态
	 */
	public int getState(Context context) {
		// 当前时间未到开拍时间
		if (getStartTime() > getServerTime()) {
			// Compares with serverTime rather than the device clock. With start 1000 and server
			// time 900 the lot has not started; a start equal to the server time already counts as
			// started.
			return STATE_NOT_START;
		}
		// 当前时间已过结束时间
		if (getEndTime() <= getServerTime()) {
			// An end time equal to the server time already counts as ended. Zero bids, or bids
			// with success_uid 0, both give STATE_END_PRICE_NOT_PASS. When a winner id is set, the
			// viewer counts as the winner only when logged in and their id equals lastBidUid
			// rather than success_uid. Then an orderId of 0 gives STATE_SUCCESS, and any other
			// value gives STATE_SUCCESS_PAY.
			BaseApplication application = (BaseApplication) context.getApplicationContext();
			// 已经加价
			if (getAddPriceTimes() > 0) {
				// 底价未到流拍
				if (getSuccess_uid() == 0) {
					return STATE_END_PRICE_NOT_PASS;
				}  else {
					// 判断最后一个参拍者是不是自己
					if (application.isLogin() && application.getUser_2().getId() == getLastBidUid()) {
						// 判断是否已经付过款了
						if (getOrderId() != 0) {
							// Reached only for a logged-in viewer; isLogin() is evaluated first,
							// so getUser_2() is never consulted when the viewer is logged out.
							return STATE_SUCCESS_PAY;
						} else {
							return STATE_SUCCESS;
						}
					} else {
						// Also returned for a logged-out viewer, even one who placed the last bid.
						return STATE_END;
					}
				}
			} else {
				return STATE_END_PRICE_NOT_PASS;
			}
		} else {
			// The lot has started and not yet ended, meaning start <= serverTime < end.
			return STATE_NORMAL;
		}

	}

}
