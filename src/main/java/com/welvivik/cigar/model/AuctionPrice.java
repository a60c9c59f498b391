/*
 * Builds bid price records from JSON by hand, with opt getters rather than Gson. Each parser
 * copies id, cid, anonymous, price and posttime, then hands the "userData" object to Relation's
 * parser. getAuctionPriceFromJSONObject returns null if any step throws, while
 * getAuctionPriceListFromJSONArray skips the failing entry and keeps the rest. auctionId, time and
 * isNew are left at their defaults by both parsers and can only be set through their setters.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionPrice implements Serializable {

    private static final long serialVersionUID = -5941874457982207284L;

    private int id;
    private int cid;
    private int auctionId;
    private int anonymous;
    private float price;
    private long posttime;
    private long time;

    /**
     * Defaults to false, and only setNew changes it.
     */
    private boolean isNew = false;
    private Relation user;

    public static final AuctionPrice getAuctionPriceFromJSONObject(Gson gson, JSONObject obj) {
        AuctionPrice result = new AuctionPrice();
        try {
            result.setId(obj.optInt("id"));
            result.setCid(obj.optInt("cid"));
            result.setAnonymous(obj.optInt("anonymous"));
            // A missing "price" gives optDouble's NaN, which stays NaN as a float; missing int and
            // long keys give 0.
            result.setPrice((float) obj.optDouble("price"));
            result.setPosttime(obj.optLong("posttime"));
            // optJSONObject returns null when "userData" is absent or not an object, and that null
            // is still passed to Relation's parser.
            JSONObject userData = obj.optJSONObject("userData");
            Relation user = Relation.getUserFromJSONObject(gson, userData);
            result.setUser(user);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static final ArrayList<AuctionPrice> getAuctionPriceListFromJSONArray(JSONArray arr) {
        ArrayList<AuctionPrice> result = new ArrayList<>();
        // One Gson instance serves every entry of the array.
        Gson gson = new Gson();

        for (int i = 0; i < arr.length(); i++) {
            AuctionPrice item = new AuctionPrice();
            try {
                JSONObject listItem = arr.getJSONObject(i);
                item.setId(listItem.optInt("id"));
                item.setCid(listItem.optInt("cid"));
                item.setAnonymous(listItem.optInt("anonymous"));
                item.setPrice((float) listItem.optDouble("price"));
                item.setPosttime(listItem.optLong("posttime"));
                JSONObject userData = listItem.optJSONObject("userData");
                Relation user = Relation.getUserFromJSONObject(gson, userData);
                item.setUser(user);
                result.add(item);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public AuctionPrice() {
    }

    public int getAnonymous() {
        return anonymous;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public int getCid() {
        return cid;
    }

    public int getId() {
        return id;
    }

    public long getPosttime() {
        return posttime;
    }

    public float getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public Relation getUser() {
        return user;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUser(Relation user) {
        this.user = user;
    }
}
