/*
 * Holds one auction session's id, name, picture and two time strings. All of them are filled by
 * Gson in geAuctionSetFromJSONObject, so the JSON keys must match the field names exactly, such as
 * previewTimeStr and auctionTimeStr.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class AuctionSet implements Serializable {
    private static final long serialVersionUID = -3727178055216092420L;

    private int id;
    private String name;
    private String litpic;
    // previewTime 预展 auctionTime 竞拍
    private String previewTimeStr;
    /**
     * Both times are kept as strings exactly as received, and nothing here parses them.
     */
    private String auctionTimeStr;


    /**
     * The JSONObject is turned back into text with toString and parsed again by Gson in one pass.
     */
    public static final AuctionSet geAuctionSetFromJSONObject(Gson gson, JSONObject obj) {
        return gson.fromJson(obj.toString(), AuctionSet.class);
    }

    public String getAuctionTimeStr() {
        return auctionTimeStr;
    }

    public int getId() {
        return id;
    }

    public String getLitpic() {
        return litpic;
    }

    public String getName() {
        return name;
    }

    public String getPreviewTimeStr() {
        return previewTimeStr;
    }

    public void setAuctionTimeStr(String auctionTimeStr) {
        this.auctionTimeStr = auctionTimeStr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewTimeStr(String previewTimeStr) {
        this.previewTimeStr = previewTimeStr;
    }

}
