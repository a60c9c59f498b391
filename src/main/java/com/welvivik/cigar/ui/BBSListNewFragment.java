/*
 * Lists forum articles filtered by a category tag, with a sort order chosen by type.
 * createFragment puts the tag into the URL and stores the type and tag in the arguments. Items do
 * not come through addItem; parseItems converts each whole JSON array into simple Article objects
 * at once.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONArray;

public class BBSListNewFragment extends BaseListFragment {
    public static final String TYPE_NEW = "typeNew";
    public static final String TYPE_NEW_PUBLISH = "typeNewPublish";
    public static final String TYPE_RECOMMEND = "typeRecommend";
    public static final String TYPE_ANNOUNCE = "typeAnnounce";

    public static final String KEY_TYPE = "type";
    public static final String KEY_TAG = "tag";

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void initData() {

    }

    String listType;
    String tag;

    @Override
    public void addItem(Object obj) {
        // 不适用 因此方法
    }

    public static BaseListFragment createFragment(Class clz, String type, String tag) {
        // The tag "全部" becomes an empty category, e.g. it produces cate= with no value; a null tag
        // throws NullPointerException here.
        tag = tag.equals("全部") ? "" : tag;
        String url = "";
        // Never set to true in this class, so none of these lists require login.
        boolean needLogin = false;
        switch (type) {
        case TYPE_NEW:
            // The tag goes into the query string as given, between cate= and the next parameter.
            url = "http://api.example/app/conlist.php?action=conlist&contype=1&conformat=1&cate=" + tag + "&ver=android_2.8&token=%s&page=%s";
            break;
        case TYPE_NEW_PUBLISH:
            url = "http://api.example/app/conlist.php?action=conlist&contype=1&conformat=1&cate=" + tag + "&sort=posttime&ver=android_2.8&token=%s&page=%s";
            break;
        case TYPE_RECOMMEND:
            url = "http://api.example/app/conlist.php?action=conlist&contype=1&conformat=1&cate=" + tag + "&sort=iscommend&ver=android_2.8&token=%s&page=%s";
            break;
        case TYPE_ANNOUNCE:
            // Announcements ignore the tag and use a fixed category in the URL.
            url = "http://api.example/app/conlist.php?action=conlist&&contype=content&cate=活动公告&conformat=1&ver=android_2.8&token=%s&page=%s";
            break;
        default:
            break;
        }
        BaseListFragment listFragment = BaseListFragment.createFragment(url, R.drawable.ic_none_default, R.string.empty_default, true, R.layout.view_empty, needLogin, clz);
        listFragment.getArguments().putString(KEY_TYPE, type);
        // Stores the adjusted tag, so "全部" is saved as an empty string.
        listFragment.getArguments().putString(KEY_TAG, tag);
        return listFragment;
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
        // Only the type is read back; KEY_TAG stays in the arguments.
        listType = getArguments().getString(KEY_TYPE);
    }

    @Override
    public void createAdapter() {
        // Uses the adapter's two-argument form, without the showDate flag used in BBSListFragment.
        adapter = new ListArticleNewAdapter((List) dataList, activity);
    }

    @Override
    public void parseItems(JSONArray dataArray) {
        try {
            dataList.addAll(Article.getArticleSimpleListFromJSONArray(context, dataArray));
        } catch (Exception e) {
        }
    }
}
