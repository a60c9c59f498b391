/*
 * Lists comment entries built from JSON objects and shows them through MineCommentAdapter, with a
 * back button that closes the screen. Each incoming object is parsed and added to the shared
 * dataList only if its comment id is not already there.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.MineCommentAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.MineComment;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentListActivity extends BaseListActivity {
    @Override
    public void afterIniView() {

    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void addToList(Object object) {
        // The incoming object must be a JSONObject; the cast throws otherwise.
        MineComment comment = MineComment.getMineCommentFromJSONObject(gson, (JSONObject) object);
        boolean has = false;
        // Linear scan for an entry with the same getCommentid(). A repeat is skipped, so entries
        // that arrive on overlapping pages appear once.
        for (Object object1 : dataList) {
            MineComment comment1 = (MineComment) object1;
            if (comment.getCommentid() == comment1.getCommentid()) {
                has = true;
                break;
            }
        }
        if (!has) {
            dataList.add(comment);
        }
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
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
        // The adapter shares dataList itself, so items added through addToList are shown after the
        // adapter is notified.
        adapter = new MineCommentAdapter(activity, (ArrayList) dataList);
    }

}
