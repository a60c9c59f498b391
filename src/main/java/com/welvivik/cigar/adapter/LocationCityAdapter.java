/*
 * Adapts a list of cities to list rows and shows a group letter only on the first row of each run
 * of equal sort letters. getView inflates a row through the static inflateCityView on first use,
 * then rebinds it each time through bindCityView. Other code can call both static helpers to build
 * rows that look the same. A tap on a row's container reaches the OnCityClickListener that was set
 * when the row was last bound.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.LocationCity;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class LocationCityAdapter extends ArrayAdapter<LocationCity> {

    private List<LocationCity> cities = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;
    private OnCityClickListener listener;

    /**
     * The activity must be a BaseActivity, or the cast throws ClassCastException. The inflater
     * comes from that activity.
     */
    public LocationCityAdapter(Activity activity, List<LocationCity> cities) {
        super(activity, 0, cities);
        this.cities = cities;
        this.activity = (BaseActivity) activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public List<LocationCity> getCities() {
        return cities;
    }

    @Override
    public int getCount() {
        // Counts the cities field, so after setCities the row count follows the new list.
        return cities.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LocationCity city = cities.get(position);

        // A null convertView means no row can be reused, so a new one is inflated with a fresh
        // holder stored as its tag.
        if (convertView == null) {
            convertView = inflateCityView(inflater, new CityHolder());
        }

        CityHolder holder = (CityHolder) convertView.getTag();
        bindCityView(activity, holder, cities, city, listener);
        return convertView;

    }

    /**
     * Replaces the list that getCount and getView read. It does not call notifyDataSetChanged().
     */
    public void setCities(List<LocationCity> cities) {
        this.cities = cities;
    }

    public static class CityHolder {
        /**
         * 城市
         */
        public TextView cityName;

        /**
         * 首字母
         */
        public TextView letter;

        /**
         * 容器
         */
        public ViewGroup wrap;
    }

    public static final View inflateCityView(LayoutInflater inflater, CityHolder holder) {
        View convertView = inflater.inflate(R.layout.item_location_edit, null);
        holder.letter = (TextView) convertView.findViewById(R.id.letter);
        holder.wrap = (ViewGroup) convertView.findViewById(R.id.wrap);
        holder.cityName = (TextView) convertView.findViewById(R.id.city);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * The listener is captured when the row is bound, so a listener set later reaches a row only
     * after that row is bound again.
     */
    public static final void bindCityView(Context context, final CityHolder holder, final List<LocationCity> cities, final LocationCity city, final OnCityClickListener listener) {
        holder.cityName.setText(city.getCity());

        if (city.getSortLetters() != null) {
            holder.letter.setText(city.getSortLetters());
            // The position comes from indexOf, which returns the first equal entry. Example with
            // letters A, A, B: index 0 shows A, index 1 matches its predecessor and hides, and
            // index 2 shows B.
            int index = cities.indexOf(city);
            if (index != 0) {
                if (city.getSortLetters().equals(cities.get(index - 1).getSortLetters())) {
                    holder.letter.setVisibility(View.GONE);
                } else {
                    holder.letter.setVisibility(View.VISIBLE);
                }
            } else {
                holder.letter.setVisibility(View.VISIBLE);
            }
        } else {
            // A city with no sort letter hides the header, so a reused row drops any earlier
            // letter.
            holder.letter.setVisibility(View.GONE);
        }

        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCityClick(holder.wrap, city);
                }
            }
        });

    }

    /**
     * Stored for getView, which passes it to bindCityView on each bind.
     */
    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }

    public static interface OnCityClickListener {
        public void onCityClick(View view, LocationCity locationCity);
    }
}
