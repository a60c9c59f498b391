/*
 * Search list fragment for articles, shown with ArticleAdapter. Items are converted as a whole
 * array in parseItems, which is why addItem is left empty.
 */
package com.welvivik.cigar.ui;

public class SearchTradeListFragment extends com.welvivik.cigar.ui.SearchBaseListFragment {
    
    @Override
    public void addItem(Object ele) {
        
    }
    
    @Override
    public void parseItems(org.json.JSONArray items) {
        try {
            // A conversion error is swallowed, so dataList stays unchanged for that response.
            java.util.List list = com.welvivik.cigar.model.Article.getArticleSimpleListFromJSONArray(this.context,items);
            this.dataList.addAll(list);
        } catch(Exception e) {
        }
    }
    
    /**
     * Same URL form as the other search fragments: keyword URL-encoded, null as empty, token and page
     * left as %s.
     */
    @Override
    public String buildSearchUrl(String keywords) {
        String url = "http://api.example/app/conlist.php?action=search&contype=2&ver=android_2.8&keywords=";
        if(keywords == null) keywords = "";
        url = (new StringBuilder(String.valueOf(url))).append(encodeKeyword(keywords)).append("&token=%s&page=%s").toString();
        return url;
    }
    
    @Override
    public void createAdapter() {
        // The adapter wraps the same dataList that parseItems fills.
        this.adapter = new com.welvivik.cigar.adapter.ArticleAdapter(this.activity,(java.util.List)this.dataList);
    }
    
}
