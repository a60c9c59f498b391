/*
 * Article search results for contype 5: parseItems turns a returned JSON array into Article
 * objects and appends them to dataList, which NewsListAdapter shows. addItem does nothing.
 */
package com.welvivik.cigar.ui;

import com.welvivik.cigar.adapter.NewsListAdapter;
import com.welvivik.cigar.model.Article;

import java.util.List;

import org.json.JSONArray;

import android.util.Log;

public class SearchNewsListFragment extends SearchBaseListFragment {

    @Override
    public void parseItems(JSONArray arr) {
        try {
            // If parsing throws, the error is logged and dataList is left unchanged.
            this.dataList.addAll(Article.getArticleSimpleListFromJSONArray(context, arr));
        } catch (Exception ex) {
            Log.e("SearchNewsListFragment", "Failed to parse article list", ex);
        }
    }

    @Override
    public String buildSearchUrl(String keyword) {
        keyword = keyword == null ? "" : keyword;
        // token and page stay as %s slots in the returned string.
        String format = "http://data.example/app/conlist.php?action=search&contype=5&conformat=2&ver=android_2.8&keywords=" + encodeKeyword(keyword) + "&token=%s&page=%s";
        return format;
    }

    @Override
    public void createAdapter() {
        adapter = new NewsListAdapter(activity, (List) this.dataList);
    }

    @Override
    public void addItem(Object obj) {

    }
}
