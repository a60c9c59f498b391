/*
 * Lists relations parsed from JSON through the BaseListActivity machinery, adding only the layout,
 * adapter and title-bar wiring. Each incoming JSONObject is converted to a Relation with the
 * inherited gson and appended as is, with no duplicate check, and ListUserFamousAdapter renders
 * the rows.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListUserFamousAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class UserFamousListActivity extends BaseListActivity {

    @Override
    public void addToList(Object object) {
        Relation user = Relation.getUserFromJSONObject(gson, (JSONObject) object);
        dataList.add(user);
    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void iniAdapter() {
        // The raw cast lets the inherited untyped dataList be passed as the adapter's list.
        adapter = new ListUserFamousAdapter(activity, (List) dataList);
    }

    @Override
    public void afterIniView() {

    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_editmode_default);
        // These assignments fill the inherited fields from the edit-mode layout, so they must run
        // right after setContentView.
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);

        LinearLayout navi_back = (LinearLayout) findViewById(R.id.title_left);
        navi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //编辑按钮
        Button btn_edit = (Button) findViewById(R.id.title_edit);
        // The title bar's edit button is repurposed: it is relabelled, made visible and opens the
        // rules screen through ActivityNavigator instead of toggling edit mode.
        btn_edit.setText("申请认证");
        btn_edit.setVisibility(View.VISIBLE);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openVRules(activity);
            }
        });
    }

}
