/*
 * Turns server JSON into Article objects and carries them as a plain data holder with getters and
 * setters. Three static parsers read the JSON: one keeps only id, post time and image paths, one
 * fills nearly every field from a detail response, and one builds a lighter Article for each
 * element of an array. Each reads values through org.json opt calls, so missing keys become 0, an
 * empty string or a given default, and nested objects go to the Video, ShareData, Cigar and
 * Relation parsers. Most failures are caught inside the parsers, so callers get partly filled
 * objects rather than exceptions.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;
import com.welvivik.cigar.ui.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article extends BaseObject implements Serializable {
    /**
     * JSON keys read by the parsers below. Some of the same keys are also written as literals
     * inside the parsers, for example "isontop", "shareurl" and "imgdatalist", so renaming a key
     * here does not change every read.
     */
    public static final String CATEID = "cateid";
    public static final String RETID = "retid";
    public static final String POSTTIME = "posttime";
    public static final String REPTIMES = "reptimes";
    /**
     * Key for the picture-and-text blocks, which the detail parser reads only when conformat is 2.
     */
    public static final String PICTXT = "content_data";
    public static final String ARTICLE = "article";
    public static final String CONTENT_BODY = "content_body";
    public static final String COMMENTLIST = "commentlist";
    public static final String PRAISELIST = "praiselist";
    public static final String APPRAISELIST = "appraiseList";
    public static final String CFROM = "cfrom";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String SHARETIMES = "sharetimes";
    public static final String ONLY_ME = "only_me";
    private int iscommend;
    private List<Comment> commentlist;
    private List<Praise> praiselist;
    private ArrayList<Rate> appraiseList;
    private String nickname;
    private String avatar;
    private int cateid;
    private String cfrom;
    private int imgnum;
    private List<String> imglist;
    private float shipping_fee;
    private int goods_num;
    private String content_whisky;
    private RetBrief retBrief;
    private int retid;
    private String gpsAddr;
    private String gpsLat;
    private String gpsLng;
    private int isimg;
    private int isontop;
    private int vip_level;
    private List<PicTxt> pictxts;
    private List<ImageDataList> imgdatalist;
    public static final String PRAISETIMES = "praisetimes";
    public static final String OPPOSETIMES = "opposetimes";
    public static final String HITS = "hits";
    public static final String IMGNUM = "imgnum";
    public static final String IMGLIST = "imglist";
    public static final String IMGDATALIST = "imgdatalist";
    public static final String SHIPPINGFEE = "shipping_fee";
    private int opposetimes;
    private int hits;
    public static final String ISFOCUS = "isFocus";
    public static final String ISFAV = "isFav";
    public static final String ISPRAISE = "isPraise";
    public static final String GPSLAT = "gps_lat";
    public static final String GPSLNG = "gps_lng";
    public static final String GPSADDR = "gps_addr";
    public static final String USERDATA = "userData";
    public static final String CONTENTTYPE = "contype";
    public static final String TITLE = "title";
    public static final String PRICE = "price";
    public static final String TOPIC = "topic";
    public static final String RETTIMES = "rettimes";
    public static final String RET_BRIEF = "ret_brief";
    public static final String CONFORMAT = "conformat";
    public static final String VIP = "vip_level";
    public static final String ISRECOMMEND = "iscommend";
    public static final String GOODSNUM = "goods_num";
    public static final String GOBUY = "go_buy";
    public static final String LITPIC = "litpic";
    public static final String SHAREURL = "shareurl";
    public static final String ISIMG = "isimg";
    public static final String ISONTOP = "isontop";

    /**
     * Fixed so that serialized Article instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9114784979102754703L;

    String html;

    private String price;
    private String shortTitle;
    private float priceAverage;
    private GoBuy goBuy;
    private long serverTime;
    float vip_price;
    float svip_price;
    /**
     * Filled from the baikeData object by the detail and list parsers.
     */
    private Cigar cigar;
    private String topic;

    /**
     * Builds a minimal Article with only id, posttime and image paths. The image array is read
     * under the key imgList, spelled differently from the imgdatalist key the other parsers use,
     * and only filepath is taken from each entry, so width and height stay 0.
     */
    public static final Article getAlbumJsonObject(Gson gson,
                                                   JSONObject jsonObject) {

        Article article = new Article();
        try {
            article.setId(jsonObject.optInt(ID));
            article.setPosttime(jsonObject.optLong(POSTTIME));
            // The list is assigned only after the whole loop finishes, so a bad entry, or an
            // imgList value that is not an array (optJSONArray then gives null), leaves
            // imgdatalist unset while id and posttime are kept.
            try {
                if (jsonObject.has("imgList")) {
                    JSONArray array = jsonObject
                            .optJSONArray("imgList");
                    List<ImageDataList> models = new ArrayList<ImageDataList>();
                    for (int i = 0; i < array.length(); i++) {
                        ImageDataList item = new ImageDataList();
                        item.setFilepath(array.getJSONObject(i).optString("filepath"));
                        models.add(item);
                    }
                    article.setImgdatalist(models);
                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return article;
    }

    /**
     * Fills an Article from a detail response. The outer try means the first uncaught exception
     * stops parsing and the article is returned with whatever was set up to that point, so callers
     * never get null but may get missing fields. Several fields are written more than once, and
     * the later write wins.
     */
    public static final Article getArticleFromJsonObject(Gson gson,
                                                         JSONObject jsonObject) {

        Article article = new Article();
        try {
            article.setId(jsonObject.optInt(ID));
            article.setCateid(jsonObject.optInt(CATEID));
            article.setUid(jsonObject.optInt(UID));
            article.setTitle(jsonObject.optString(TITLE));
            article.setTitle2(jsonObject.optString("title2"));
            article.setContent_body(jsonObject.optString(CONTENT_BODY));
            article.setPosttime(jsonObject.optLong(POSTTIME));
            article.setCfrom(jsonObject.optString(CFROM));
            article.setRetid(jsonObject.optInt(RETID));
            article.setLitpic(jsonObject.optString(LITPIC));
            article.setSharetimes(jsonObject.optInt(SHARETIMES));
            article.setReptimes(jsonObject.optInt(REPTIMES));
            article.setHits(jsonObject.optInt(HITS));
            article.setOnly_me(jsonObject.optInt(ONLY_ME));
            article.setIsimg(jsonObject.optInt(ISIMG));
            article.setIsontop(jsonObject.optInt("isontop"));
            article.setPraisetimes(jsonObject.optInt("praisetimes"));
            article.setOpposetimes(jsonObject.optInt("opposetimes"));
            article.setNickname(jsonObject.optString("nickname"));
            article.setAvatar(jsonObject.optString("avatar"));
            article.setTopic(jsonObject.optString("topic"));
            // Same key as RETID above, so this second write stores the same value.
            article.setRetid(jsonObject.optInt("retid"));
            // The image list, conformat and picture-text blocks share this try, so a failure in
            // the image loop also skips setting conformat and pictxts.
            try {
                if (jsonObject.has("shareurl")) {
                    article.setShareurl(jsonObject.optString("shareurl"));
                }
                if (jsonObject.has("imgdatalist")) {
                    JSONArray array = jsonObject
                            .optJSONArray("imgdatalist");
                    List<ImageDataList> models = new ArrayList<ImageDataList>();
                    for (int i = 0; i < array.length(); i++) {
                        ImageDataList item = new ImageDataList();
                        item.setFilepath(array
                                .getJSONObject(i).optString("filepath"));
                        item.setImgwidth(array.getJSONObject(i).optInt("imgwidth"));
                        item.setImgheight(array.getJSONObject(i).optInt("imgheight"));
                        models.add(item);
                    }
                    article.setImgdatalist(models);
                }
                // conformat defaults to 1 when absent; only 2 leads to picture-text parsing, and
                // isNull treats a JSON null content_data the same as a missing one.
                article.setConformat(jsonObject.optInt(CONFORMAT, 1));
                if (article.getConformat() == 2
                        && !jsonObject.isNull(PICTXT)) {

                    JSONArray array = jsonObject
                            .optJSONArray(PICTXT);
                    List<PicTxt> models = new ArrayList<PicTxt>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is cast to JSONObject and re-parsed with Gson; a non-object
                        // element throws a ClassCastException that the surrounding catch swallows,
                        // leaving pictxts unset. A null Gson result is skipped so the list holds
                        // no nulls.
                        PicTxt item = gson.fromJson(((JSONObject) array
                                .opt(i)).toString(), PicTxt.class);
                        if (item != null) {
                            models.add(item);
                        }
                    }
                    article.setPictxts(models);
                }

            } catch (Exception e) {
            }
            // vip_level and iscommend sit in their own try so an error there does not stop the
            // rest of the parse.
            try {
                article.setVip_level(jsonObject.optInt(VIP));
                article.setIscommend(jsonObject.optInt(ISRECOMMEND));
            } catch (Exception e) {
            }
            // contype defaults to 1 when absent, unlike the other int fields, which fall back to
            // 0.
            article.setContype(jsonObject.optInt(CONTENTTYPE, 1));
            article.setPrice(jsonObject.optString(PRICE, ""));
            article.setGoods_num(jsonObject.optInt(GOODSNUM));
            // optDouble keeps the fraction before the value is narrowed to float, so a shipping_fee
            // of 12.5 is stored as 12.5. The same holds for market_price, vip_price and svip_price
            // below.
            article.setShipping_fee((float) jsonObject.optDouble(SHIPPINGFEE, 0));
            if (jsonObject.has(SHAREURL)) {
                article.setShareurl(jsonObject.optString(SHAREURL));
            }
            article.setImgnum(jsonObject.optInt(IMGNUM));
            // imglist stays null when the key is missing or the array is empty; it is never set to
            // an empty list.
            JSONArray img = jsonObject.optJSONArray(IMGLIST);
            if (img != null && img.length() > 0) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < img.length(); i++) {
                    list.add(img.optString(i));
                }
                article.setImglist(list);
            }
            article.setGpsAddr(jsonObject.optString(GPSADDR));
            article.setGpsLat(jsonObject.optString(GPSLAT));
            article.setGpsLng(jsonObject.optString(GPSLNG));
            // Each praise entry is expected to hold a userData object. When it is missing,
            // optJSONObject gives null, the chained optInt call throws, and the outer catch ends
            // parsing, so commentlist and every later field stay unset.
            JSONArray pri = jsonObject.optJSONArray(PRAISELIST);
            if (pri != null && pri.length() > 0) {
                List<Praise> list = new ArrayList<Praise>();
                for (int i = 0; i < pri.length(); i++) {
                    Praise p = new Praise();
                    p.setUid(pri.getJSONObject(i).optJSONObject(USERDATA)
                            .optInt(ID));
                    p.setNickname(pri.getJSONObject(i)
                            .optJSONObject(USERDATA)
                            .optString(NICKNAME));
                    p.setAvatar(pri.getJSONObject(i)
                            .optJSONObject(USERDATA)
                            .optString(AVATAR));
                    // Praise and comment posttime are read as strings, while the article's own
                    // posttime is read as a long.
                    p.setPosttime(pri.getJSONObject(i).optString(
                            POSTTIME));
                    list.add(p);
                }
                article.setPraiselist(list);
            }
            // Comment entries take uid, nickname, posttime and comment_body straight from the
            // entry, not from a nested userData object.
            JSONArray com = jsonObject.optJSONArray(COMMENTLIST);
            if (com != null && com.length() > 0) {
                List<Comment> comlist = new ArrayList<Comment>();
                for (int i = 0; i < com.length(); i++) {
                    Comment p = new Comment();
                    p.setUid(com.getJSONObject(i).optInt(UID));
                    p.setNickname(com.getJSONObject(i).optString(NICKNAME));
                    p.setPosttime(com.getJSONObject(i).optString(POSTTIME));
                    p.setComment_body(com.getJSONObject(i).optString(
                            "comment_body"));
                    comlist.add(p);
                }
                article.setCommentlist(comlist);
            }

            article.setIsFocus(jsonObject.optInt(ISFOCUS));
            article.setIsFav(jsonObject.optInt(ISFAV));
            article.setIsPraise(jsonObject.optInt(ISPRAISE));
            // The nested userData object is parsed by Relation, and the next three lines then
            // replace the nickname, avatar and uid read from top-level keys above, so userData's
            // values always win. If getUserFromJSONObject returns null, the getAvatar call throws
            // and parsing ends through the outer catch.
            article.setUserData(Relation.getUserFromJSONObject(gson, jsonObject.optJSONObject(USERDATA)));

            article.setAvatar(article.getUserData().getAvatar());
            article.setUid(article.getUserData().getUid());
            article.setNickname(article.getUserData().getNickname());
            // Several fields come from keys with other names: endTime from overtime, shortTitle
            // from title2 (the same key already stored by setTitle2), priceAverage from
            // market_price and, below, the date from seeTime.
            article.setEndTime(jsonObject.optLong("overtime"));
            article.setStarttime(jsonObject.optLong("starttime"));
            article.setShortTitle(jsonObject.optString("title2"));
            article.setPriceAverage((float) jsonObject.optDouble("market_price", 0));
            article.setContent_whisky(jsonObject.optString("content_whisky"));
            article.setHtml(jsonObject.optString("html"));
            // The meeting fields are read with optString, so a numeric max_num of 20 is stored as
            // the text "20".
            article.setMeetingDate(jsonObject.optString("activity_time"));
            article.setMeetingLocation(jsonObject
                    .optString("activity_address"));
            article.setMeetingNum(jsonObject.optString("max_num"));
            article.setVip_price((float) jsonObject.optDouble("vip_price", 0));
            article.setSvip_price((float) jsonObject.optDouble("svip_price", 0));
            article.setDate(jsonObject.optLong("seeTime"));
            // Each nested object goes to its own parser only when present, so video, shareData and
            // cigar stay unset otherwise.
            JSONObject wine = jsonObject
                    .optJSONObject("video");
            if (wine != null) {
                article.setVideo(Video.getVideoFromJSONObject(gson, wine));
            }
            JSONObject wine2 = jsonObject
                    .optJSONObject("shareData");
            if (wine2 != null) {
                article.setShareData(ShareData
                        .getShareDataFromJSONObject(gson, wine2));
            }
            JSONObject wine1 = jsonObject
                    .optJSONObject("baikeData");
            if (wine1 != null) {
                article.setCigar(Cigar.getWineFromJSONObject(gson, wine1));
            }
        } catch (Exception e) {
            // Both paths return the same object, so after the stack trace is printed the caller
            // still receives the partly filled article.
            e.printStackTrace();
            return article;
        }
        return article;
    }

    /**
     * Builds one lighter Article per array element, without comments, praises, GPS data or
     * picture-text blocks. The loop sits outside any try, so a null array throws to the caller,
     * while a failure inside one element is logged through NetworkUtils and that element is
     * dropped from the result.
     */
    public static final ArrayList<Article> getArticleSimpleListFromJSONArray(
            Gson gson, JSONArray array) {
        ArrayList<Article> articles = new ArrayList<Article>();

        for (int i = 0; i < array.length(); i++) {
            Article article = new Article();
            try {
                JSONObject jsonObject = array
                        .getJSONObject(i);
                article.setId(jsonObject.optInt(ID));
                article.setCateid(jsonObject.optInt(CATEID));
                article.setUid(jsonObject.optInt(UID));
                article.setTitle(jsonObject.optString(TITLE));
                article.setTitle2(jsonObject.optString("title2"));
                article.setContent_body(jsonObject.optString(CONTENT_BODY));
                article.setPosttime(jsonObject.optLong(POSTTIME));
                article.setLitpic(jsonObject.optString(LITPIC));
                article.setSharetimes(jsonObject.optInt(SHARETIMES));
                article.setReptimes(jsonObject.optInt(REPTIMES));
                article.setHits(jsonObject.optInt(HITS));
                article.setPraisetimes(jsonObject.optInt(PRAISETIMES));
                article.setOpposetimes(jsonObject.optInt(OPPOSETIMES));
                article.setIsFocus(jsonObject.optInt(ISFOCUS));
                article.setIsFav(jsonObject.optInt(ISFAV));
                article.setIsPraise(jsonObject.optInt(ISPRAISE));
                // The image list is parsed as in the detail parser; errors here are swallowed so
                // the rest of the element still parses.
                try {
                    if (jsonObject.has("imgdatalist")) {
                        JSONArray imgdatalist = jsonObject
                                .optJSONArray("imgdatalist");
                        List<ImageDataList> models = new ArrayList<ImageDataList>();
                        for (int n = 0; n < imgdatalist.length(); n++) {
                            ImageDataList item = new ImageDataList();
                            item.setFilepath(imgdatalist
                                    .getJSONObject(n).optString("filepath"));
                            item.setImgwidth(imgdatalist.getJSONObject(n).optInt("imgwidth"));
                            item.setImgheight(imgdatalist.getJSONObject(n).optInt("imgheight"));
                            models.add(item);
                        }
                        article.setImgdatalist(models);
                    }
                } catch (Exception e) {
                }
                article.setPrice(jsonObject.optString(PRICE, ""));
                article.setGoods_num(jsonObject.optInt(GOODSNUM));
                article.setShipping_fee((float) jsonObject.optDouble(SHIPPINGFEE, 0));
                article.setImgnum(jsonObject.optInt(IMGNUM));
                // As in the detail parser, userData replaces nickname, avatar and uid; a null
                // result from Relation makes the next line throw, which drops this element from
                // the list.
                article.setUserData(Relation.getUserFromJSONObject(
                        gson, jsonObject.optJSONObject("userData")));

                article.setAvatar(article.getUserData().getAvatar());
                article.setUid(article.getUserData().getUid());
                article.setNickname(article.getUserData().getNickname());
                article.setEndTime(jsonObject.optLong("overtime"));
                article.setStarttime(jsonObject.optLong("starttime"));
                article.setShortTitle(jsonObject.optString("title2"));
                article.setPriceAverage((float) jsonObject.optDouble("market_price", 0));
                article.setVip_price((float) jsonObject.optDouble("vip_price", 0));
                article.setSvip_price((float) jsonObject.optDouble("svip_price", 0));
                JSONObject wine = jsonObject
                        .optJSONObject("video");
                if (wine != null) {
                    article.setVideo(Video.getVideoFromJSONObject(gson, wine));
                }
                JSONObject wine1 = jsonObject
                        .optJSONObject("shareData");
                if (wine1 != null) {
                    article.setShareData(ShareData
                            .getShareDataFromJSONObject(gson, wine1));
                }
                article.setDate(jsonObject.optLong("seeTime"));
                // The article is added before baikeData is parsed, so a failure in the Cigar step
                // is logged but the element stays in the list without a cigar.
                articles.add(article);

                JSONObject wine2 = jsonObject
                        .optJSONObject("baikeData");
                if (wine2 != null) {
                    article.setCigar(Cigar.getWineFromJSONObject(
                            gson, wine2));
                }
            } catch (Exception e) {
                NetworkUtils.log("parseArticleSimple error:" + e.getMessage());
            }
        }
        return articles;
    }

    /**
     * Set from the iscommend key by the detail parser only; 0 for articles built by the other
     * parsers.
     */
    public int getIscommend() {
        return iscommend;
    }

    public List<Comment> getCommentlist() {
        return commentlist;
    }

    public List<Praise> getPraiselist() {
        return praiselist;
    }

    public ArrayList<Rate> getAppraiseList() {
        return appraiseList;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCateid() {
        return cateid;
    }

    public String getCfrom() {
        return cfrom;
    }

    public int getImgnum() {
        return imgnum;
    }

    /**
     * Null when the imglist key was absent or its array was empty.
     */
    public List<String> getImglist() {
        return imglist;
    }

    public float getShipping_fee() {
        return shipping_fee;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public String getContent_whisky() {
        return content_whisky;
    }

    public RetBrief getRetBrief() {
        return retBrief;
    }

    public int getRetid() {
        return retid;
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

    public int getIsimg() {
        return isimg;
    }

    public int getIsontop() {
        return isontop;
    }

    public int getVip_level() {
        return vip_level;
    }

    /**
     * Null unless conformat was 2 and content_data parsed; it can be an empty list when the array
     * held no elements.
     */
    public List<PicTxt> getPictxts() {
        return pictxts;
    }

    /**
     * Null when no image array key was present or when parsing that array failed partway.
     */
    public List<ImageDataList> getImgdatalist() {
        return imgdatalist;
    }

    public int getOpposetimes() {
        return opposetimes;
    }

    public int getHits() {
        return hits;
    }

    public void setIscommend(int iscommend) {
        this.iscommend = iscommend;
    }

    public void setCommentlist(List<Comment> commentlist) {
        this.commentlist = commentlist;
    }

    public void setPraiselist(List<Praise> praiselist) {
        this.praiselist = praiselist;
    }

    public void setAppraiseList(ArrayList<Rate> appraiseList) {
        this.appraiseList = appraiseList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public void setCfrom(String cfrom) {
        this.cfrom = cfrom;
    }

    public void setImgnum(int imgnum) {
        this.imgnum = imgnum;
    }

    public void setImglist(List<String> imglist) {
        this.imglist = imglist;
    }

    public void setShipping_fee(float shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public void setContent_whisky(String content_whisky) {
        this.content_whisky = content_whisky;
    }

    public void setRetBrief(RetBrief retBrief) {
        this.retBrief = retBrief;
    }

    public void setRetid(int retid) {
        this.retid = retid;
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

    public void setIsimg(int isimg) {
        this.isimg = isimg;
    }

    public void setIsontop(int isontop) {
        this.isontop = isontop;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public void setPictxts(List<PicTxt> pictxts) {
        this.pictxts = pictxts;
    }

    public void setImgdatalist(List<ImageDataList> imgdatalist) {
        this.imgdatalist = imgdatalist;
    }

    public void setOpposetimes(int opposetimes) {
        this.opposetimes = opposetimes;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    /**
     * An empty string after the detail parser when the html key is absent; null for articles built
     * by the other parsers.
     */
    public String getHtml() {

        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Filled by the detail parser from the activity_time, activity_address and max_num keys.
     */
    String meetingDate;
    String meetingLocation;
    String meetingNum;
    String meetingPrice;

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public String getMeetingLocation() {
        return meetingLocation;
    }

    public void setMeetingLocation(String meetingLocation) {
        this.meetingLocation = meetingLocation;
    }

    public String getMeetingNum() {
        return meetingNum;
    }

    public void setMeetingNum(String meetingNum) {
        this.meetingNum = meetingNum;
    }

    public String getMeetingPrice() {
        return meetingPrice;
    }

    public void setMeetingPrice(String meetingPrice) {
        this.meetingPrice = meetingPrice;
    }

    /**
     * Read from the overtime key by the detail and list parsers; 0 when absent.
     */
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    /**
     * Holds the market_price value, 0 when the key is absent.
     */
    public float getPriceAverage() {
        return priceAverage;
    }

    public void setPriceAverage(float priceAverage) {
        this.priceAverage = priceAverage;
    }

    public GoBuy getGoBuy() {
        return goBuy;
    }

    public void setGoBuy(GoBuy goBuy) {
        this.goBuy = goBuy;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    /**
     * Read from the starttime key by the detail and list parsers; 0 when absent.
     */
    private long starttime;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Read by the detail parser only; 0 when the only_me key is absent.
     */
    private int only_me;

    public int getOnly_me() {
        return only_me;
    }

    public void setOnly_me(int only_me) {
        this.only_me = only_me;
    }

    public Cigar getCigar() {
        return cigar;
    }

    public void setCigar(Cigar cigar) {
        this.cigar = cigar;
    }

    /**
     * Filled from the vip_price key by the detail and list parsers, 0 when absent; svip_price
     * below follows the same rule.
     */
    public float getVip_price() {
        return vip_price;
    }

    public void setVip_price(float vip_price) {
        this.vip_price = vip_price;
    }

    public float getSvip_price() {
        return svip_price;
    }

    public void setSvip_price(float svip_price) {
        this.svip_price = svip_price;
    }

    /**
     * After the detail parser an absent topic is an empty string; after the other parsers it stays
     * null.
     */
    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

}
