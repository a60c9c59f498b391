/*
 * Search list fragment for users: each JSON element becomes a Relation, and results are shown
 * through ListUserAdapter together with the current keyword.
 */
package com.welvivik.cigar.ui;

public class SearchUserListFragment extends com.welvivik.cigar.ui.SearchBaseListFragment {
    
    @Override
    public void addItem(Object ele) {
        com.welvivik.cigar.model.Relation item = com.welvivik.cigar.model.Relation.getUserFromJSONObject(this.context,(org.json.JSONObject)ele);
        // Linear scan comparing uids; e.g. a later page that repeats uid 42 adds nothing. The cost
        // of each add grows with the list size.
        boolean flag = false;
        // Skip users that are already in the list
        java.util.Iterator localIt = this.dataList.iterator();
        while(localIt.hasNext()) {
            Object loop = localIt.next();
            if(item.getUid() == ((com.welvivik.cigar.model.Relation)loop).getUid()) {
                flag = true;
                break;
            }
        }
        if(!flag) {
            this.dataList.add(item);
        }
    }
    
    /**
     * Keyword appended URL-encoded, null as empty, token and page left as %s for later formatting.
     */
    @Override
    public String buildSearchUrl(String keywords) {
        String url = "http://api.example/app/member.php?action=search&ver=android_2.8&keywords=";
        if(keywords == null) keywords = "";
        url = (new StringBuilder(String.valueOf(url))).append(encodeKeyword(keywords)).append("&token=%s&page=%s").toString();
        return url;
    }
    
    @Override
    public void createAdapter() {
        // The keyword is read when the adapter is created, so the adapter holds the keyword
        // current at that moment.
        this.adapter = new com.welvivik.cigar.adapter.ListUserAdapter(this.activity,(java.util.List)this.dataList,false,false,this.keyword);
    }
    
}
