/*
 * Parses paged JSON responses into this list screen's article list and reports each outcome to the
 * inherited handler as a numeric message code. iniView binds the layout views and the back button,
 * and iniAdapter builds an ArticleAdapter over the inherited dataList.
 */
package com.welvivik.cigar.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.ArticleAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeListActivity extends BaseListActivity {
	@Override
	public void afterIniView() {
	}

	@Override
	public void afterIniPage() {
	}

	@Override
	public void ParseJsonData(String strJson) {
		if (TextUtils.isEmpty(strJson)) {
			return;
		}
		try {
			JSONObject dataJson = new JSONObject(strJson);
			JSONArray dataList = dataJson.optJSONArray("list");
			// A missing "maxpage" reads as 0, so any page of 0 or more ends paging; with maxpage
			// 3, page 3 sets hasMore false and sends 23.
			if (page >= dataJson.optInt("maxpage")) {
				hasMore = false;
				handler.sendEmptyMessage(23);
			}
			// This dataList is the local JSON array, not the field; a missing "list" gives null,
			// so length() throws and the catch sends 2.
			if (dataList.length() > 0) {
				addListAll(dataList);
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(1);
			}
			long serverTime = dataJson.optLong("serverTime");

			// A missing "serverTime" is passed on as 0.
			if (adapter != null) {
				((ArticleAdapter) adapter).setServerTime(serverTime);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void addListAll(JSONArray pList) {
		try {
			// A parse failure is passed on, so ParseJsonData sends 2 instead of 3.
			dataList.addAll(Article.getArticleSimpleListFromJSONArray(gson,
					pList));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addToList(Object newItem) {
	}

	@Override
	public void iniAdapter() {
		adapter = new ArticleAdapter(activity, (java.util.List) dataList);
	}

	@Override
	public void iniView() {
		setContentView(R.layout.activity_list_default);

		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XListView) findViewById(R.id.list);

		((LinearLayout) findViewById(R.id.title_left))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The title's left area closes the screen.
						finish();
					}
				});

	}
}
