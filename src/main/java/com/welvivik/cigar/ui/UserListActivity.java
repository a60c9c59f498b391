/*
 * Lists relations parsed from JSON through BaseListActivity, dropping entries whose uid is already
 * present and prefixing signatures with the linkman in square brackets. The layout has no edit
 * bar, so only the back button is wired.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ListUserAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class UserListActivity extends BaseListActivity {

    @Override
    public void addToList(Object object) {
        Relation user = Relation.getUserFromJSONObject(gson, (JSONObject) object);

        //去重
        boolean has = false;
        // Linear scan per added item, so adding n items costs about n²/2 comparisons; the first
        // entry with a given uid is kept.
        for (Object it : dataList) {
            if (user.getUid() == ((Relation) it).getUid()) {
                has = true;
                break;
            }
        }
        if (!has) {
            dataList.add(user);
        }

        //如果有备注添加到导读里面
        for (Relation it : (List<Relation>) (List) dataList) {
            if (it.getLinkman() != null && !it.getLinkman().equals("")) {
                // The whole list is rescanned on every call, so the "]" check is what keeps the
                // prefix from being added twice: linkman "A" with signature "hi" becomes "[A]hi"
                // once, and later passes see the bracket and leave it. A signature that already
                // contains "]" gets no prefix.
                if (!it.getSignature().contains("]")) {
                    it.setSignature("[" + it.getLinkman() + "]" + it.getSignature());
                }
            }
        }
    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void iniAdapter() {
        adapter = new ListUserAdapter(activity, (List) dataList);
    }

    @Override
    public void afterIniView() {

    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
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
    }

}
