/*
 * Shows a city picker: the server reply becomes a list of cities sorted by the first letter of
 * their pinyin, plus hot cities shown as a grid in the list header. A letter sidebar built from
 * the loaded list scrolls to the first city of a touched letter and shows that letter in a
 * floating header. The header also starts a one-shot location request, and the located city fills
 * a text view that returns it when tapped. Every pick goes through finishWithLocation, which sets
 * RESULT_OK with city, lat and lng extras and finishes the activity. setupSidebar reads dataList
 * and hotCityTags, so it relies on parseResponse having filled them.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvivik.cigar.adapter.ButtonTagAdapter;
import com.welvivik.cigar.adapter.LocationCityAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.ButtonTag;
import com.welvivik.cigar.model.LocationCity;
import com.welvivik.cigar.ui.utils.PinyinUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.SidebarEx;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationEditFrgment extends BaseListFragment {

    SidebarEx sidebarView;
    TextView floatingHeader;
    PinyinUtils pinyinHelper;
    /**
     * Hot-city names, refilled by parseResponse and shown by setupHotCities; a tapped grid
     * position indexes this list.
     */
    ArrayList<ButtonTag> hotCityTags = new ArrayList<>();

    /**
     * Last known coordinates, seeded from the account in createContentView and replaced by a
     * successful location fix; they go back with every picked city.
     */
    float latitude = (float)0.0;
    float longitude = (float)0.0;

    /**
     * City from the latest location fix, returned when the located-city text is tapped.
     */
    String city = "";
    /**
     * Current location client, kept so that onDestroy and a later startLocating can stop it.
     */
    LocationClient locationClient;

    @Override
    public void onDestroy() {
        // A failure while stopping the client is ignored so that super.onDestroy still runs.
        try {
            if (locationClient != null) {
                locationClient.stop();
            }
        } catch (Exception e) { }

        super.onDestroy();
    }

    /**
     * Builds the letter sidebar and rebuilds the list header; it returns early when the base class
     * has no header container.
     */
    public void setupSidebar() {
        if (headerView == null)
            return;

        // Letters are collected in first-seen order with duplicates skipped. Since dataList is
        // sorted by letter, cities with letters #, B, B, S give [#, B, S], because "#" sorts
        // before every capital letter.
        ArrayList<String> sectionList = new ArrayList<>();
        for (LocationCity parser : (ArrayList<LocationCity>)(ArrayList)dataList) {
            if (!sectionList.contains(parser.getSortLetters())) {
                sectionList.add(parser.getSortLetters());
            }
        }

        sidebarView.setVisibility(View.VISIBLE);
        sidebarView.setSections(sectionList);
        sidebarView.invalidate();
        sidebarView.setCallback(new SidebarEx.SidebarCallback() {
            @Override
            public void onSectionCleared() {
                // Releasing the sidebar hides the floating letter.
                floatingHeader.setVisibility(View.GONE);
            }

            @Override
            public void onSectionSelected(String param) {
                floatingHeader.setText(param);
                floatingHeader.setVisibility(View.VISIBLE);

                // Scroll to the first city in the touched section
                ArrayList<LocationCity> cities = (ArrayList)((LocationCityAdapter)adapter).getCities();
                try {
                    for (LocationCity v : cities) {
                        if (v.getSortLetters().equals(param)) {

                            // The adapter's position for the first match becomes the list
                            // selection; any exception here is only logged.
                            int pos = adapter.getPosition(v);
                            listView.setSelection(pos);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("setHeaderTextAndscroll", String.valueOf(e.getMessage()), e);
                }
            }
        });

        // The old header is removed first so repeated loads do not stack headers.
        headerView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // This local headerView is the inflated layout; this.headerView is the container it is
        // added to below.
        ViewGroup headerView = (ViewGroup)inflater.inflate(R.layout.view_location_edit_header, null);

        TextView txtBtn = (TextView)headerView.findViewById(R.id.location_auto_btn_txt);
        // Each header rebuild starts a fresh location request bound to the new text view.
        startLocating(txtBtn);
        setupHotCities((RecyclerView)headerView.findViewById(R.id.recommend_list));

        this.headerView.addView(headerView);
    }

    // First letter of the city's pinyin, or "#" when it is not a letter
    private String getSortLetter(String sortStr) {
        // For example, a pinyin of "beijing" gives "B". An empty pinyin gives "#".
        String pinyin = pinyinHelper.toPinyin(sortStr);
        String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
        // Non-letter first characters, such as digits, map to "#".
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Turns the JSON reply into sorted city rows and hot-city tags; empty input returns without
     * sending any handler message.
     */
    @Override
    public void parseResponse(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return;

        try {
            JSONObject jsonObject = new JSONObject(paramString);

            // Message 23 goes out as soon as the text parses as JSON, before the data fields are
            // read.
            handler.sendEmptyMessage(23);

            JSONObject data = jsonObject.optJSONObject("data");
            // A missing data or allCity field makes the code below throw, and the catch then sends
            // message 2.
            JSONArray allCity = data.optJSONArray("allCity");

            ArrayList<LocationCity> list = new ArrayList<>();
            for (int i = 0; i < allCity.length(); ++i) {
                LocationCity city = new LocationCity();
                city.setCity(allCity.getString(i));
                city.setSortLetters(getSortLetter(allCity.getString(i)));

                list.add(city);
            }

            // The sort compares only the letter, and Collections.sort is stable, so cities keep
            // their server order within a letter.
            Collections.sort(list, new Comparator<LocationCity>() {
                @Override
                public int compare(LocationCity a, LocationCity b) {
                    return a.getSortLetters().compareTo(b.getSortLetters());
                }
            });

            // dataList is replaced only after the whole list is built, so a failure while reading
            // allCity leaves the old rows.
            dataList.clear();
            dataList.addAll(list);

            hotCityTags.clear();
            // If hotCity is missing, the loop below throws after dataList has already been
            // replaced.
            JSONArray hotCity = data.optJSONArray("hotCity");

            ArrayList<LocationCity> listHots = new ArrayList<>();
            for (int i = 0; i < hotCity.length(); ++i) {
                LocationCity city = new LocationCity();
                city.setCity(hotCity.getString(i));

                listHots.add(city);
            }

            // Each hot city becomes a ButtonTag whose name is the city string.
            for (LocationCity cc : listHots) {
                ButtonTag tag = new ButtonTag();
                tag.setName(cc.getCity());
                hotCityTags.add(tag);
            }

            // Message 3 is sent only after a full parse.
            handler.sendEmptyMessage(3);
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Inflates the layout and sets the fields the base list class reads: the loadable container,
     * the list, showHeader, headerResId and the url template.
     */
    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_edit, vg, false);

        loadableContainer = (LoadableContainer)rootView.findViewById(R.id.loadableContainer);
        listView = (XListView)rootView.findViewById(R.id.list);

        // Saved coordinates are converted to float through their string form; these are returned
        // if no location fix arrives.
        latitude = Float.valueOf(String.valueOf(accountManager.getLatitude()));
        longitude = Float.valueOf(String.valueOf(accountManager.getLongitude()));

        showHeader = true;
        headerResId = R.layout.view_empty;
        // The two %s slots take a token and a page, in that order.
        url = "http://api.example/app/bar.php?action=getcity&ver=android_2.8&token=%s&page=%s";
        sidebarView = (SidebarEx)rootView.findViewById(R.id.sidrbar);
        floatingHeader = (TextView)rootView.findViewById(R.id.floating_header);
        pinyinHelper = PinyinUtils.getInstance();

        TextView titleText = (TextView)rootView.findViewById(R.id.title_title);
        titleText.setText("定位");

        rootView.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without setting a result.
                activity.finish();
            }
        });
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
    }

    /**
     * The adapter shares dataList, and a tapped row returns that city with the current
     * coordinates.
     */
    @Override
    public void createAdapter() {
        adapter = new LocationCityAdapter(activity, (List)dataList);
        ((LocationCityAdapter)adapter).setOnCityClickListener(new LocationCityAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(View view, LocationCity city) {
                finishWithLocation(city.getCity(), latitude, longitude);
            }
        });
    }

    @Override
    public void addItem(Object paramObject) {

    }

    /**
     * Rebuilds the sidebar and header whenever the base class reports loaded data; the flag is not
     * read.
     */
    @Override
    public void onDataLoaded(Boolean paramBoolean) {
        setupSidebar();
    }

    /**
     * Replaces any running client with a new one whose listener writes the fix into the fields,
     * the account and textView.
     */
    private void startLocating(final TextView textView) {
        try {
            if (locationClient != null) {
                locationClient.stop();
            }
        } catch (Exception e) { }
        final LocationClient client = new LocationClient(activity.getApplicationContext());
        locationClient = client;
        BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int locType = bdLocation.getLocType();
                // Only these three location types update the coordinates; any other type keeps the
                // previous values.
                if (locType == 61 || locType == 161 || locType == 66) {
                    latitude = Float.valueOf(String.valueOf(bdLocation.getLatitude()));
                    longitude = Float.valueOf(String.valueOf(bdLocation.getLongitude()));

                    accountManager.setLatitude(bdLocation.getLatitude());
                    accountManager.setLongitude(bdLocation.getLongitude());
                }

                // City is taken for the same three types, but only the first two write it straight
                // to the view; the third relies on the check below.
                if (bdLocation.getLocType() == 61) {
                    city = bdLocation.getCity();
                    textView.setText(bdLocation.getCity());
                } else if (bdLocation.getLocType() == 161) {
                    city = bdLocation.getCity();
                    textView.setText(bdLocation.getCity());
                } else if (bdLocation.getLocType() == 66) {
                    city = bdLocation.getCity();
                }

                // A city that is empty or contains "null" counts as failure, and the text is
                // cleared so that a tap retries.
                if (!StringUtils.isEmpty(city) && city.indexOf("null") == -1) {
                    textView.setText(city);
                    accountManager.setCity(city);
                } else {
                    textView.setText("");
                    textView.setHint(activity.getResources().getString(R.string.location_error));
                    textView.setHint(R.string.location_error);
                }

                try {
                    // The client is stopped after each callback, so every start yields one result.
                    client.stop();
                } catch (Exception e) { }
            }
        };
        locationClient.registerLocationListener(listener);

        // Empty text means locating failed: retry, otherwise pick the located city
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textView.getText().toString();
                if (text.equals("")) {
                    locationClient.start();
                } else {
                    finishWithLocation(city, latitude, longitude);
                }
            }
        });
        locationClient.start();
    }

    /**
     * Returns the pick as RESULT_OK, with city as a String extra and lat and lng as float extras,
     * then closes the activity.
     */
    public void finishWithLocation(String cc, float latitude, float longitude) {
        Intent data = new Intent();
        data.putExtra("city", cc);
        data.putExtra("lat", latitude);
        data.putExtra("lng", longitude);
        activity.setResult(Activity.RESULT_OK, data);

        activity.finish();
    }

    private void setupHotCities(RecyclerView list) {
        try {
            // The grid is filled only when hot cities exist; otherwise the RecyclerView gets no
            // adapter.
            if (hotCityTags.size() > 0) {
                list.setHasFixedSize(true);
                // Nested scrolling is off so the grid inside the list header does not scroll on
                // its own.
                list.setNestedScrollingEnabled(false);

                RecyclerView.LayoutManager mLayoutManager =
                        new GridLayoutManager(activity, 4);
                list.setLayoutManager(mLayoutManager);

                ButtonTagAdapter adapter = new ButtonTagAdapter(activity, hotCityTags, R.layout.item_btn_location_edit);
                adapter.setOnItemClickListener(new ButtonTagAdapter.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int pos) {
                        // The clicked position indexes hotCityTags, which the adapter was built
                        // from; any exception in setup is ignored.
                        String city = hotCityTags.get(pos).getName();
                        finishWithLocation(city, latitude, longitude);
                    }
                });
                list.setAdapter(adapter);
            }
        } catch (Exception e) { }
    }

}
