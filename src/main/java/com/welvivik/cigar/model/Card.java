/*
 * Represents a coupon card. Gson maps JSON keys onto fields of the same names, and then
 * getCardFromJSONObject parses "userData" again through Relation's parser. isListContains decides
 * membership by couponGotId alone, so two Card objects with the same couponGotId count as the same
 * card whatever their other fields hold.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Card implements Serializable {
    private static final long serialVersionUID = -4773572309660661775L;

    public static final String CARD = "card";

    /**
     * couponId plays no part in matching; only couponGotId is compared in isListContains.
     */
    private int couponId;
    private int isGot;
    private int invalid;
    private String end_date;
    private String start_date;
    private int use_cond;
    private String use_note;
    private int union_integral;
    private String title;
    private int money;
    private long get_time;
    private long use_time;
    private Relation userData;
    private int couponGotId;
    private int isCheck;
    private int seller_uid;

    public static final Card getCardFromJSONObject(Gson gson, JSONObject obj) {
        // Every field, userData included, is first set by Gson from obj.toString(); the steps
        // below can only replace userData.
        Card card = gson.fromJson(obj.toString(), Card.class);
        // userData
        JSONObject userData = obj.optJSONObject("userData");
        // Without a "userData" object, or when Relation's parser returns null, the value Gson
        // produced is kept.
        if (userData != null) {
            Relation user = Relation.getUserFromJSONObject(gson, userData);
            if (user != null) {
                card.setUserData(user);
            }
        }

        return card;
    }

    /**
     * Returns false for a null or empty list or a null item. Otherwise it walks the list until the
     * first card whose couponGotId equals the item's. For ids [3, 7] and an item with 7, the
     * second step matches and the loop stops with true; an item with 5 runs out the list and gets
     * false.
     */
    public static final boolean isListContains(ArrayList<Card> list, Card item) {
        boolean result = false;
        if (list != null && list.size() > 0 && item != null) {
            Iterator<Card> it = list.iterator();
            while (it.hasNext()) {
                Card i = it.next();
                // Cards whose JSON lacks a couponGotId hold 0, so any two of them match each other
                // here.
                if (i.getCouponGotId() == item.getCouponGotId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public int getCouponGotId() {
        return couponGotId;
    }

    public int getCouponId() {
        return couponId;
    }

    public String getEnd_date() {
        return end_date;
    }

    public long getGet_time() {
        return get_time;
    }

    public int getInvalid() {
        return invalid;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getIsGot() {
        return isGot;
    }

    public int getMoney() {
        return money;
    }

    public int getSeller_uid() {
        return seller_uid;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getTitle() {
        return title;
    }

    public int getUnion_integral() {
        return union_integral;
    }

    public int getUse_cond() {
        return use_cond;
    }

    public String getUse_note() {
        return use_note;
    }

    public long getUse_time() {
        return use_time;
    }

    public Relation getUserData() {
        return userData;
    }

    public void setCouponGotId(int couponGotId) {
        this.couponGotId = couponGotId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setGet_time(long get_time) {
        this.get_time = get_time;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsGot(int isGot) {
        this.isGot = isGot;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setSeller_uid(int seller_uid) {
        this.seller_uid = seller_uid;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnion_integral(int union_integral) {
        this.union_integral = union_integral;
    }

    public void setUse_cond(int use_cond) {
        this.use_cond = use_cond;
    }

    public void setUse_note(String use_note) {
        this.use_note = use_note;
    }

    public void setUse_time(long use_time) {
        this.use_time = use_time;
    }

    public void setUserData(Relation userData) {
        this.userData = userData;
    }
}
