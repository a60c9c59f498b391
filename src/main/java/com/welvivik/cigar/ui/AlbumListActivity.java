/*
 * Lists albums, with a back button in the title bar, and turns each JSON item handed to addToList
 * into an Article. Items whose post times fall on the same calendar day are merged, so the list
 * holds one entry per day with that day's images gathered together.
 */
package com.welvivik.cigar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.AlbumListAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class AlbumListActivity extends BaseListActivity
{

	// Albums posted on the same day are merged into one entry
	@Override
	public void addToList(Object json)
	{
		Article toAdd = Article.getAlbumJsonObject(gson, (JSONObject) json);
		Article old = null;
		for (Object obj : dataList)
		{
			// Both post times are formatted down to year, month and day, so two posts made at
			// different hours of the same day match. The first existing entry for that day takes
			// in the new images.
			String time1 = DateTimeUtils.formatWithPattern(Long.valueOf(toAdd.getPosttime()), "yyyy年MM月dd日");
			Article a = (Article) obj;
			String time2 = DateTimeUtils.formatWithPattern(Long.valueOf(a.getPosttime()), "yyyy年MM月dd日");
			if (time1.equals(time2))
			{
				old = a;
				break;
			}
		}
		if (old == null)
		{
			dataList.add(toAdd);
		}
		else
		{
			// The existing entry keeps its own fields; only the new item's images are appended to
			// its list.
			old.getImgdatalist().addAll(toAdd.getImgdatalist());
		}
	}

	@Override
	public void afterIniPage()
	{

	}

	@Override
	public void afterIniView()
	{

	}

	@Override
	public void iniAdapter()
	{
		adapter = new AlbumListAdapter((List) dataList, activity);
	}

	@Override
	public void iniView()
	{
		setContentView(R.layout.activity_list_default_grey);

		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);

		titleView = (TextView) findViewById(R.id.title_title);

		listView = (XListView) findViewById(R.id.list);

		LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}
}
