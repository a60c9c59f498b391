/*
 * Builds a bar venue from a JSON object by copying each key into a setter. A few values are
 * converted on the way: a currency prefix for average spend, a formatted distance, a smoking label
 * and float scores. Nested parts are handed off: "myCritics" to MyRate, "contentData" entries to
 * Gson as PicTxt, "imgdatalist" entries into ImageDataList, and "shareData" to ShareData. Fields
 * shared with other content, such as id, title and litpic, live in BaseObject and are set through
 * its setters. commentlist, imglist, serverTime, iscommend and userData are not filled by the
 * parser.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bar extends BaseObject implements Serializable {

    public static final String Id = "id";
    public static final String Bar = "Bar";
    private static final long serialVersionUID = -7595560621364293741L;

    private List<PicTxt> pictxts;
    private String distance;
    private List<String> imglist;
    private List<ImageDataList> imgdatalist;
    private String city;
    private String smokeAllow;
    private float stars;
    private List<Comment> commentlist;
    private String averageCost;// 平均消费
    private String mealType;
    private String wineNo;// 威士忌
    private String tailNo;// 鸡尾酒
    private String gpsAddr;
    private String location;
    /**
     * Hides BaseObject's private userData; the overridden getter and setter read and write this
     * field instead.
     */
    private Relation userData;
    private long serverTime;
    private String time;
    private String phone;

    private float environment_score;//环境评分
    private float price_score;//价格评分
    private float service_score;//服务评分
    private int iscommend;

    private String gpsLat;
    private String gpsLng;

    /**
     * Keys missing from obj fall back to the opt defaults: "" for strings, 0 for ints and NaN for
     * doubles, so the string fields set here are non-null after parsing.
     */
    public static final Bar getBarFromJSONObject(Gson gson, JSONObject obj) {
        Bar bar = new Bar();
        bar.setId(obj.optInt("id"));
        bar.setTitle(obj.optString("title"));
        // title2 is filled from the "description" key.
        bar.setTitle2(obj.optString("description"));
        bar.setCity(obj.optString("city"));
        // The prefix is added even when "avg_spend" is missing, which leaves just "￥".
        bar.setAverageCost("￥" + obj.optString("avg_spend"));
        // A distance of 0 or a missing key gives an empty string. Any other value, such as 1500,
        // is passed to DateTimeUtils.formatDistanceMeters and its result is stored.
        bar.setDistance(obj.optInt("distance") == 0 ? ""
                : DateTimeUtils.formatDistanceMeters(obj.optInt("distance")));
        // "location" is written to both gpsAddr and location.
        bar.setGpsAddr(obj.optString("location"));
        bar.setGpsLat(obj.optString("gps_lat"));
        bar.setGpsLng(obj.optString("gps_lng"));
        bar.setLitpic(obj.optString("litpic"));
        bar.setLocation(obj.optString("location"));
        bar.setMealType(obj.optString("catering"));
        bar.setPhone(obj.optString("tel"));
        // The stored label is "是" when no_smoking is 0 or absent, and "否" for any other value.
        bar.setSmokeAllow(obj.optInt("no_smoking") == 0 ? "是" : "否");
        // stars comes from "colligate_score"; the three scores below come from keys with their own
        // names.
        bar.setStars((float) obj.optDouble("colligate_score"));
        bar.setTailNo(obj.optString("cocktails_num"));
        bar.setWineNo(obj.optString("whiskeys_num"));
        bar.setTime(obj.optString("business_hours"));

        // 评分
        bar.setEnvironment_score((float) obj.optDouble("environment_score"));
        bar.setPrice_score((float) obj.optDouble("price_score"));
        bar.setService_score((float) obj.optDouble("service_score"));

        // myCritics
        JSONObject myRateObj = obj.optJSONObject("myCritics");
        // Without a "myCritics" object the rate stays null.
        if (myRateObj != null) {
            bar.setMyRate(MyRate.getCigarRateFromJSONObject(gson, myRateObj));
        }

        if (obj.optJSONArray("contentData") != null) {
            JSONArray array = obj.optJSONArray("contentData");

            List<PicTxt> list22 = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                // Each element is cast to JSONObject and its text handed to Gson. Null results are
                // skipped, so list22 can be shorter than the array.
                final JSONObject item = (JSONObject) array.opt(i);

                final String jsonStr3 = item.toString();

                PicTxt pic = gson.fromJson(jsonStr3, PicTxt.class);

                if (pic != null) {
                    list22.add(pic);
                }

            }

            bar.setPictxts(list22);
        }

        // The key is checked with has and then read with optJSONArray. If it holds something other
        // than an array, the resulting null throws inside the try and the message is logged,
        // leaving imgdatalist unset.
        if (obj.has("imgdatalist")) {
            try {
                JSONArray array = obj.optJSONArray("imgdatalist");
                List<ImageDataList> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ImageDataList imgLstItem = new ImageDataList();
                    imgLstItem.setFilepath(array.getJSONObject(i).optString("filepath"));
                    imgLstItem.setImgwidth(array.getJSONObject(i).optInt("imgwidth"));
                    imgLstItem.setImgheight(array.getJSONObject(i).optInt("imgheight"));
                    list.add(imgLstItem);
                }
                // The list is stored only after every entry has been read, so one failing entry
                // discards all of them.
                bar.setImgdatalist(list);
            } catch (Exception e) {
                NetworkUtils.printLog(e.getMessage());
            }
        }

        final JSONObject share = obj.optJSONObject("shareData");
        // Without a "shareData" object the share data stays unset.
        if (share != null) {
            bar.setShareData(ShareData.getShareDataFromJSONObject(gson, share));
        }
        return bar;
    }


    public String getAverageCost() {
        return averageCost;
    }

    public String getCity() {
        return city;
    }

    public List<Comment> getCommentlist() {
        return commentlist;
    }

    public String getDistance() {
        return distance;
    }

    public float getEnvironment_score() {
        return environment_score;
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

    public List<ImageDataList> getImgdatalist() {
        return imgdatalist;
    }

    public List<String> getImglist() {
        return imglist;
    }

    public int getIscommend() {
        return iscommend;
    }

    public String getLocation() {
        return location;
    }

    public String getMealType() {
        return mealType;
    }

    public MyRate getMyRate() {
        return myRate;
    }

    public String getPhone() {
        return phone;
    }

    public List<PicTxt> getPictxts() {
        return pictxts;
    }

    public float getPrice_score() {
        return price_score;
    }

    public long getServerTime() {
        return serverTime;
    }

    public float getService_score() {
        return service_score;
    }

    public String getSmokeAllow() {
        return smokeAllow;
    }

    public float getStars() {
        return stars;
    }

    public String getTailNo() {
        return tailNo;
    }

    public String getTime() {
        return time;
    }

    /**
     * Overrides BaseObject's getter so that it returns Bar's own userData field.
     */
    @Override
    public Relation getUserData() {
        return userData;
    }

    public String getWineNo() {
        return wineNo;
    }

    /**
     * Filled only from "myCritics" in the parser.
     */
    private MyRate myRate;

    public void setAverageCost(String averageCost) {
        this.averageCost = averageCost;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommentlist(List<Comment> commentlist) {
        this.commentlist = commentlist;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEnvironment_score(float environment_score) {
        this.environment_score = environment_score;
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

    public void setImgdatalist(List<ImageDataList> imgdatalist) {
        this.imgdatalist = imgdatalist;
    }

    public void setImglist(List<String> imglist) {
        this.imglist = imglist;
    }

    public void setIscommend(int iscommend) {
        this.iscommend = iscommend;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public void setMyRate(MyRate myRate) {
        this.myRate = myRate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPictxts(List<PicTxt> pictxts) {
        this.pictxts = pictxts;
    }

    public void setPrice_score(float price_score) {
        this.price_score = price_score;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setService_score(float service_score) {
        this.service_score = service_score;
    }

    public void setSmokeAllow(String smokeAllow) {
        this.smokeAllow = smokeAllow;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public void setTailNo(String tailNo) {
        this.tailNo = tailNo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public void setUserData(Relation userData) {
        this.userData = userData;
    }

    public void setWineNo(String wineNo) {
        this.wineNo = wineNo;
    }

}
