/*
 * Builds and shows a paged list of forum articles whose source depends on a type string. The
 * createFragment overloads pick a URL template and a login requirement for each type and hand them
 * to BaseListFragment.createFragment. They also store the type and a show-date flag in the
 * fragment's arguments. createContentView reads both back, and createAdapter passes the flag to
 * ListArticleNewAdapter. addItem turns each JSON object into an Article and appends it with no
 * duplicate check.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.adapter.ListArticleNewAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class BBSListFragment extends BaseListFragment {
    /**
     * Type keys accepted by createFragment; each selects one URL template in the switch below.
     */
    public static final String TYPE_NEW = "typeNew";
    public static final String TYPE_HOT = "typeHOT";
    public static final String TYPE_FOLLOW = "typeFocus";
    public static final String TYPE_REPLY = "typeReply";
    public static final String TYPE_COLLECT = "typeCollect";
    public static final String TYPE_HISTORY = "typeHistory";

    /**
     * Argument keys under which createFragment stores the type and the show-date flag.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "DATE";

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void initData() {

    }

    String listType;
    /**
     * Stays false until createContentView reads KEY_DATE, so the adapter sees the flag only if
     * createContentView runs before createAdapter.
     */
    boolean showDate = false;

    /**
     * Defaults showDate to false and, through the next overload, context to null.
     */
    public static BaseListFragment createFragment(Class clz, String type) {
        return createFragment(clz, type, false);
    }

    @Override
    public void addItem(Object obj) {
        JSONObject object = (JSONObject) obj;
        Article article = Article.getArticleFromJsonObject(context, object);
        dataList.add(article);
    }

    /**
     * Passes a null context, so a TYPE_HISTORY list built through this path always uses uid 0.
     */
    public static BaseListFragment createFragment(Class clz, String type, boolean showDate) {
        return createFragment(null, clz, type, showDate);
    }

    public static BaseListFragment createFragment(Context context, Class clz, String type, boolean showDate) {
        String url = "";
        boolean needLogin = false;
        // A null type throws NullPointerException in this String switch; an unknown type leaves
        // url empty and needLogin false.
        switch (type) {
        case TYPE_NEW:
            url = "http://api.example/app/conlist.php?action=conlist&contype=1&conformat=1&ver=android_2.8&token=%s&page=%s";
            break;
        case TYPE_HOT:
            url = "http://api.example/app/conlist.php?action=conlist&contype=1&conformat=1&sort=hits&ver=android_2.8&token=%s&page=%s";
            break;
        // Follow, reply, collect and history lists are marked as needing login; new and hot lists
        // are not.
        case TYPE_FOLLOW:
            url = "http://api.example/app/conlist.php?action=followslist&contype=1&conformat=1&ver=android_2.8&token=%s&page=%s";
            needLogin = true;
            break;
        case TYPE_REPLY:
            url = "http://api.example/app/conlist.php?action=mycomment&contype=1&conformat=1&ver=android_2.8&token=%s&page=%s";
            needLogin = true;
            break;
        case TYPE_COLLECT:
            url = "http://api.example/app/conlist.php?action=favlist&contype=1&conformat=1&ver=android_2.8&token=%s&page=%s";
            needLogin = true;
            break;
        case TYPE_HISTORY:
            // without a context the uid falls back to 0
            String uid = context == null ? "0" : ((BaseApplication) context.getApplicationContext()).getCurrentUser().getId() + "";
            // The uid is joined into the URL here, while token and page stay as %s placeholders in
            // the template.
            url = "http://api.example/app/conlist.php?action=seeHistory&uid=" + uid + "&contype=1&ver=android_2.8&token=%s&page=%s";
            needLogin = true;
            break;
        default:
            break;
        }
        // getArguments() is used right after, so this depends on the base factory having attached
        // an arguments bundle.
        BaseListFragment listFragment = BaseListFragment.createFragment(url, R.drawable.ic_none_default, R.string.empty_default, true, R.layout.view_empty, needLogin, clz);
        listFragment.getArguments().putString(KEY_TYPE, type);
        listFragment.getArguments().putBoolean(KEY_DATE, showDate);
        return listFragment;
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_default, container, false);
        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
        // Type and flag come back from the arguments written by createFragment.
        listType = getArguments().getString(KEY_TYPE);
        showDate = getArguments().getBoolean(KEY_DATE);
    }

    @Override
    public void createAdapter() {
        // Passes an empty string along with the showDate flag read in createContentView.
        adapter = new ListArticleNewAdapter((List) dataList, activity, "", showDate);
    }
}
