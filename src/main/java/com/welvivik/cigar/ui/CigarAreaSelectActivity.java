/*
 * Presents a fixed choice of three area labels and hands the tapped one back to the calling
 * activity. startInit runs iniData, which creates the adapter through iniAdapter, attaches it to
 * the list, then fills the shared dataList and refreshes the rows. iniView must have run first,
 * because iniData uses the container, title and list views that iniView looks up. A tap on a row
 * puts its label into the result under EXTRA_AREA with RESULT_OK and finishes the activity.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.LocationCityAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.LocationCity;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class CigarAreaSelectActivity extends BaseListActivity {

    public static final String EXTRA_AREA = "EXTRA_AREA";
    public static final int REQUEST_SELECT = 9324;

    @Override
    public void addToList(Object o) {

    }

    @Override
    public void iniAdapter() {
        // The adapter wraps the base class's dataList itself, so iniData can later refill that
        // same list and call notifyDataSetChanged without building a new adapter.
        adapter = new LocationCityAdapter(activity, (List) dataList);
        ((LocationCityAdapter) adapter).setOnCityClickListener(new LocationCityAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(View v, LocationCity city) {
                Intent intent = new Intent();
                // Only the label string travels back, and the caller reads it with the EXTRA_AREA
                // key.
                intent.putExtra(EXTRA_AREA, city.getCity());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    public void iniData() {
        loadableContainer.showLoadingOverlay();
        titleView.setText("选择地区");
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listener = new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onLoadMore() {
                handler.sendEmptyMessage(23);
            }
        };

        // Pulling up to load more is turned off, since the list never grows past the three fixed
        // entries.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listener);
        // The adapter must be created here, before setAdapter and before notifyDataSetChanged
        // below, or both would act on a null adapter.
        iniAdapter();
        listView.setAdapter(adapter);
        handler.sendEmptyMessage(23);


        List<LocationCity> cities = new ArrayList<>();
        String[] names = new String[]{"古巴","非古","中国"};
        for (int i = 0; i < names.length; i++) {
            LocationCity city = new LocationCity();
            city.setCity(names[i]);
            cities.add(city);
        }

        // Clearing first keeps a second call from doubling the rows, so the three labels always
        // yield exactly three rows in their array order.
        dataList.clear();
        dataList.addAll(cities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_list_default);
        loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
        titleView = (TextView) findViewById(R.id.title_title);
        listView = (XListView) findViewById(R.id.list);
        ((LinearLayout) findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void startInit() {
        iniData();
    }

    @Override
    public void afterIniPage() {

    }

    @Override
    public void afterIniView() {

    }

    public interface AreaSelectListener {
        void onAreaSelected(String area);
    }
}
