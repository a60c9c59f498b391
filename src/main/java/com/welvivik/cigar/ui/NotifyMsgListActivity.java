/*
 * A push message list on BaseListActivity. iniView binds the views and makes the title's left area
 * close the screen. addToList parses each JSON entry into a NotifyMsg and appends it only if no
 * message with the same id is already in dataList, which the adapter from iniAdapter wraps.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.NotifyMsgListAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 推送消息列表
 */
public class NotifyMsgListActivity extends BaseListActivity {
  @Override public void iniView() {
    setContentView(R.layout.activity_list_msg_push);
    loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
    titleView = (TextView) findViewById(R.id.title_title);
    listView = (XListView) findViewById(R.id.list);

    ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override public void afterIniView() {

  }

  @Override public void afterIniPage() {

  }

  /**
   * Linear scan by id. For example, with ids 4 and 8 listed, a new 8 is dropped and a 9 is
   * appended.
   */
  @Override public void addToList(Object obj) {
    boolean extist = false;
    // The cast relies on the base class passing JSONObject entries.
    NotifyMsg quota = NotifyMsg.getNotifyMsgFromJSONObject(gson, (JSONObject) obj);
    Iterator iterator = dataList.iterator();
    while (iterator.hasNext()) {
      Object item = iterator.next();
      // Every entry in dataList is cast to NotifyMsg, so only NotifyMsg objects may be stored
      // there.
      if (quota.getId() == ((NotifyMsg) item).getId()) {
        extist = true;
        break;
      }
    }
    if (!extist) {
      dataList.add(quota);
    }
  }

  @Override public void iniAdapter() {
    adapter = new NotifyMsgListAdapter(activity, (List) dataList);
  }
}
