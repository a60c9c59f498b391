/*
 * Parses an auction category from JSON. Gson first maps index, title and list onto an AuctionCate
 * by field name. The "list" array is then walked again, and each entry goes through
 * getCateListFromJSONObject. The rebuilt list replaces whatever Gson filled in, but only when the
 * array exists and holds at least one entry.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionCate implements Serializable {

    private static final long serialVersionUID = -4962828587177508289L;

    String index;
    String title;
    ArrayList<CateList> list;

    /**
     * One entry in the category list. Gson binds it by field name, so the JSON keys must be
     * priceRange, name, litpic and title.
     */
    public class CateList implements Serializable {
        private static final long serialVersionUID = 1740193371162899849L;
        String priceRange;
        String name;
        String litpic;
        String title;

        public String getLitpic() {
            return litpic;
        }

        public String getName() {
            return name;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public String getTitle() {
            return title;
        }

        public void setLitpic(String litpic) {
            this.litpic = litpic;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    public static final AuctionCate getAuctionCateFromJSONObject(Gson gson, JSONObject obj) {
        AuctionCate cate = gson.fromJson(obj.toString(), AuctionCate.class);
        JSONArray listJSONArray = obj.optJSONArray("list");
        // A missing or empty "list" skips the rebuild, so the list Gson produced, or null, is
        // kept.
        if (listJSONArray != null && listJSONArray.length() > 0) {
            ArrayList<AuctionCate.CateList> list = new ArrayList<>();
            for (int i = 0; i < listJSONArray.length(); i++) {
                try {
                    JSONObject listJSONObject = listJSONArray.getJSONObject(i);
                    AuctionCate.CateList item = getCateListFromJSONObject(gson, listJSONObject);
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cate.setList(list);
        }
        return cate;
    }

    public static final AuctionCate.CateList getCateListFromJSONObject(Gson gson, JSONObject obj) {
        return gson.fromJson(obj.toString(), AuctionCate.CateList.class);
    }

    public String getIndex() {
        return index;
    }

    public ArrayList<CateList> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setList(ArrayList<CateList> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
