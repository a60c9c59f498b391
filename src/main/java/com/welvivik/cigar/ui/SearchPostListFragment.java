/*
 * Post search results for contype 1: parseItems appends the Article objects parsed from each JSON
 * array to dataList. ListArticleNewAdapter also receives the current keyword. addItem does
 * nothing.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.model.Article;

import java.util.List;

import org.json.JSONArray;

import android.util.Log;

public class SearchPostListFragment extends SearchBaseListFragment {

    @Override
    public void parseItems(JSONArray arr) {
        try {
            // If parsing throws, the error is logged and the rows already loaded stay as they
            // were.
            this.dataList.addAll(Article.getArticleSimpleListFromJSONArray(context, arr));
        } catch (Exception ex) {
            Log.e("SearchPostListFragment", "Failed to parse search post list", ex);
        }
    }

    @Override
    public String buildSearchUrl(String keyword) {
        keyword = keyword == null ? "" : keyword;
        // A null keyword was replaced by an empty one above; token and page remain %s slots.
        String format = "http://data.example/app/conlist.php?action=search&contype=1&conformat=1&ver=android_2.8&keywords=" + encodeKeyword(keyword) + "&token=%s&page=%s";
        return format;
    }

    @Override
    public void createAdapter() {
        adapter = new ListArticleNewAdapter((List) this.dataList, activity, this.keyword);
    }

    @Override
    public void addItem(Object obj) {

    }
}
