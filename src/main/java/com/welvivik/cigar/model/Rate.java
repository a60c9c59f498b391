/*
 * Rate is a buyer's rating of an order, with a quality score, text, time and the buyer's details.
 * The factory maps scalars with Gson and rebuilds the buyer through Relation's factory.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Rate implements Serializable {
    private static final long serialVersionUID = 6584275421711626432L;

    public static final String RATE = "rate";

    private int id;
    private int order_id;
    private int buyer_uid;
    private String quality_content;//质量评价内容
    private long add_time;
    /**
     * A plain int that stays 0 when absent; no range is checked here.
     */
    private int quality_score;
    private Relation buyer;

    /**
     * Unlike Order's factory, the buyer is overwritten whenever the "buyer" key holds an object,
     * even when Relation.getUserFromJSONObject returns null. A missing key leaves Gson's value in
     * place, and a null result from Gson is returned unchanged.
     */
    public static final Rate getRateFromJSONObject(final Gson gson, final JSONObject jsonObject) {
        Rate account = gson.fromJson(jsonObject.toString(), Rate.class);
        JSONObject user = jsonObject.optJSONObject("buyer");
        if (account != null && user != null) {
            account.setBuyer(Relation.getUserFromJSONObject(gson, user));
        }

        return account;
    }

    public long getAdd_time() {
        return add_time;
    }

    public Relation getBuyer() {
        return buyer;
    }

    public int getBuyer_uid() {
        return buyer_uid;
    }

    public int getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getQuality_content() {
        return quality_content;
    }

    public int getQuality_score() {
        return quality_score;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setBuyer(Relation buyer) {
        this.buyer = buyer;
    }

    public void setBuyer_uid(int buyer_uid) {
        this.buyer_uid = buyer_uid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setQuality_content(String quality_content) {
        this.quality_content = quality_content;
    }

    public void setQuality_score(int quality_score) {
        this.quality_score = quality_score;
    }
}
