/*
 * Lists bars in one sort order, chosen by type, around a GPS point and within a city. newInstance
 * builds the request URL up front with buildBarListUrl and passes it to createFragment. It then
 * copies type, city and coordinates into the arguments, which createContentView reads back along
 * with the list views. addItem parses each item from the reply into a Bar and skips any bar whose
 * id is already listed.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welvivik.cigar.adapter.BarAdapter;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.BaseObject;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.yzl.ciger.R;

import java.util.List;

import org.json.JSONObject;

public class BarListFragment extends BaseListFragment {

    public static final String TYPE_HOT = "typeHot";
    public static final String TYPE_NEW = "typeNew";
    public static final String TYPE_DISTANCE = "typeDistance";
    public static final String TYPE_TOP = "typeTop";
    public static final String TYPE_LOW = "typeLow";
    
    /**
     * Argument keys; lat and lng are stored as doubles and read back as floats.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_CITY = "city";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    String type;
    String city;
    float lat, lng;
    
    /**
     * Returns the list URL for type: hot, distance, top and low each pick their own action and
     * sort, with the same location, city and version query. Any other type, including TYPE_NEW,
     * returns "". Token and page stay as %s placeholders, and a null or empty city gives city=
     * with nothing after it.
     */
    public static String buildBarListUrl(String type, String gpsCity, String city, float lat, float lng){
    	 String url = "";
         city = StringUtils.isEmpty(city) ? "" : city;

         switch (type)
         {
             case TYPE_HOT:
            	 url = "http://data.appserver.example/app/bar.php?action=barlist&sort=iscommend&gps_lng="
                     + lng + "&gps_lat=" + lat + "&city=" + city + "&gps_city=" + gpsCity + "&ver=android_2.8&token=%s&page=%s";
            	 // Only the hot URL is logged.
            	 AppUtils.log(url);
                 break;
             case TYPE_DISTANCE:
            	 url = "http://data.appserver.example/app/bar.php?action=nearbarlist&sort=nearbarlist&gps_lng="
                     + lng + "&gps_lat=" + lat + "&city=" + city + "&gps_city=" + gpsCity + "&ver=android_2.8&token=%s&page=%s";
                 break;
             case TYPE_TOP:
                 url = "http://data.appserver.example/app/bar.php?action=barlist&sort=avg_spend_desc&gps_lng="
                     + lng + "&gps_lat=" + lat + "&city=" + city + "&gps_city=" + gpsCity + "&ver=android_2.8&token=%s&page=%s";
                 break;
             case TYPE_LOW:
                 url = "http://data.appserver.example/app/bar.php?action=barlist&sort=avg_spend_asc&gps_lng="
                     + lng + "&gps_lat=" + lat + "&city=" + city + "&gps_city=" + gpsCity + "&ver=android_2.8&token=%s&page=%s";
                 break;
         }
         return url;
    }

    @Override
    public void createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	int layoutRes = R.layout.fragment_list_default;
        rootView = inflater.inflate(layoutRes, container, false);

        loadableContainer = (LoadableContainer) rootView.findViewById(R.id.loadableContainer);
        listView = (XListView) rootView.findViewById(R.id.list);
        
        // These read the arguments set in newInstance, and the float casts undo the widening to
        // double done there.
        type = getArguments().getString(KEY_TYPE);
        city = getArguments().getString(KEY_CITY);
        lng = (float)getArguments().getDouble(KEY_LNG);
        lat = (float)getArguments().getDouble(KEY_LAT);
       
    }

    @Override
    public void createAdapter()
    {
        adapter = new BarAdapter(activity, (List) dataList);
    }
    
    
    
    public static BaseListFragment newInstance(Class<?> clazz, String type, String gpsCity, String city, float lat, float lng){
    	String url = buildBarListUrl(type, gpsCity, city, lat, lng);
    	BaseListFragment fragment = createFragment(url, R.drawable.ic_none_default, R.string.empty_default, true, R.layout.view_empty, false, clazz);
    	// The type is stored here as well as built into the URL.
    	fragment.getArguments().putString(KEY_TYPE, type);
        fragment.getArguments().putString(KEY_CITY, city);
        fragment.getArguments().putDouble(KEY_LAT, lat);
        fragment.getArguments().putDouble(KEY_LNG, lng);
        return fragment;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }
    
    
    
    @Override
	public void initData() {
    }

	/**
	 * Each incoming item must be a JSONObject, and every listed entry is cast to Bar. The item is
	 * parsed first and added only if no listed bar has the same id, so a bar repeated across pages
	 * appears once. The check walks the whole list for each item.
	 */
	@Override
	public void addItem(Object item) {
		BaseObject b = Bar.getBarFromJSONObject(context, (JSONObject) item);
		boolean isIn = false;
		for (Object e : dataList) {
			Bar b2 = (Bar)e;
			if(b.getId() ==b2.getId()) {
				isIn = true;
				break;
			}
		}
		
		if(!isIn) dataList.add(b);
	}
	
	
    
}
