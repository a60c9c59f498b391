/*
 * Shows a paged list of comments through CommentAdapter, with a back button that closes the
 * screen. Each page's JSON array is parsed into Comment objects, appended to the shared dataList
 * and passed to removeDuplicateComments. When the adapter reports a new reply, the loading
 * container shows its loading overlay.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * app 更多评论
 */
public class CommentMoreListActivity extends BaseListActivity {

    /**
     * Created in iniView; addListAll relies on it being set before the first page arrives.
     */
    private Gson gson;

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
        gson = new Gson();
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void iniAdapter() {
        adapter = new CommentAdapter(activity, (List) dataList, new ReplyUtils.ReplyCallback() {
            @Override
            public void onCommentAdded(Comment newComment) {
                try {
                    // A posted reply only shows the container's loading overlay; the new comment
                    // is not inserted into dataList here.
                    loadableContainer.showLoadingOverlay();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void afterIniView() {

    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void addToList(Object object) {

    }

    @Override
    public void addListAll(JSONArray data) {
        try {
            // If parsing throws, the exception is swallowed and dataList keeps only its earlier
            // items.
            dataList.addAll(Comment.getCommentListFromJSONObject(gson, data));
            SpanUtils.removeDuplicateComments((ArrayList) dataList);
        } catch (Exception e) {

        }
    }


}
