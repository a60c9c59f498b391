/*
 * Common holder for content items. It carries identity (id, uid, contype, conformat), text (title,
 * title2, content_body), picture and share links, two timestamps, the focus, praise and fav flags,
 * praise, share and reply counts, and optional video and author data. It has no logic of its own.
 * Subclasses such as Bar fill it through the setters while parsing, and Bar overrides the userData
 * accessors to keep its own copy.
 */
package com.welvivik.cigar.model;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private static final long serialVersionUID = 656681423241838754L;
    private int id;
    private int contype;
    private String content_body;
    private long posttime;
    private String title;
    /**
     * Bar's parser fills this from the JSON "description" key.
     */
    private String title2;
    private String litpic;// 首页图片地址
    /**
     * shareurl and shareData are independent; Bar's parser sets shareData but never shareurl.
     */
    private String shareurl;
    private ShareData shareData;
    /**
     * The three is* flags are ints rather than booleans, so callers compare them as numbers.
     */
    private int isFocus;
    private int isPraise;
    private int isFav;
    /**
     * Counters start at 0 and change only through their setters.
     */
    private int praisetimes;
    private int sharetimes;
    private int reptimes;
    private int uid;
    private Video video;
    private int conformat;
    /**
     * On a Bar instance this field stays null, because Bar overrides both accessors to use its own
     * field.
     */
    private Relation userData;

    public int getConformat() {
        return conformat;
    }

    public String getContent_body() {
        return content_body;
    }

    public int getContype() {
        return contype;
    }

    /**
     * date and posttime are separate longs, and neither is derived from the other.
     */
    public long getDate() {
        return date;
    }

    private long date;

    public int getId() {
        return id;
    }

    public int getIsFav() {
        return isFav;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getLitpic() {
        return litpic;
    }

    public long getPosttime() {
        return posttime;
    }

    public int getPraisetimes() {
        return praisetimes;
    }

    public int getReptimes() {
        return reptimes;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public int getSharetimes() {
        return sharetimes;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public int getUid() {
        return uid;
    }

    public Relation getUserData() {
        return userData;
    }

    public Video getVideo() {
        return video;
    }

    public void setConformat(int conformat) {
        this.conformat = conformat;
    }

    public void setContent_body(String content_body) {
        this.content_body = content_body;
    }

    public void setContype(int contype) {
        this.contype = contype;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public void setPraisetimes(int praisetimes) {
        this.praisetimes = praisetimes;
    }

    public void setReptimes(int reptimes) {
        this.reptimes = reptimes;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void setSharetimes(int sharetimes) {
        this.sharetimes = sharetimes;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserData(Relation userData) {
        this.userData = userData;
    }

    public void setVideo(Video video) {
        this.video = video;
    }


}
