/*
 * Lists bars for one city with a chosen sort, with a city picker and a sort dropdown above a
 * single BarListFragment. onCreate seeds the city and coordinates from the app object and calls
 * init, which rebuilds both controls and replaces the list fragment. Choosing another city or
 * another sort updates the fields and calls init again, so every change ends in a fresh list
 * fragment.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.HashMap;
import java.util.Map;

public class BarTopActivity extends BaseActivity {

    private Context context = this;

    @ViewInject(R.id.select_area)
    CheckBox areaCheck;
    @ViewInject(R.id.select_type)
    CheckBox typeCheck;

    @ViewInject(R.id.select_wrap)
    View dropdownWrap;

    @ViewInject(R.id.type_radio)
    RadioGroup typeRadioGroup;

    /**
     * Key of the selected sort; it must be one of the keys put into the types map in init, so that
     * its radio button is found and checked.
     */
    String sortType = "typeHot";


    // 定位数据
    String city; // 所在城市
    float longitude;
    float latitude;

    // 负责列表筛选
    BarListFragment listFragment;

    private void init() {
        // 城市
        areaCheck.setText(StringUtils.isEmpty(this.city) ? "全部城市" : this.city );
        areaCheck.setChecked(false);
        areaCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is reset at once, so it acts as a plain button that opens the
                // picker.
                areaCheck.setChecked(false);
                ActivityNavigator.openLocationEdit(context,
                        new LocationEditActivity.OnLocationSelectedListener() {
                            @Override
                            public void onLocationSelected(String cityName, float latitude, float longitude) {
                                // Coordinates are always taken from the picker, but the screen is
                                // rebuilt only when the city name changes. Picking the same city
                                // again with new coordinates reloads nothing.
                                BarTopActivity.this.latitude = latitude;
                                BarTopActivity.this.longitude = longitude;
                                if (StringUtils.isEmpty(BarTopActivity.this.city) || !BarTopActivity.this.city.equals(cityName)) {
                                    BarTopActivity.this.city = cityName;
                                    init(); // 重新load
                                }
                            }
                        });
            }
        });

        // 类型
        typeCheck.setChecked(false);

        // Maps each sort key to its label; buttons are added in HashMap iteration order, not in
        // the order of these puts.
        final Map<String, String> types = new HashMap<>();
        types.put("typeHot", "人气最高");
        types.put("typeDistance", "距离最近");
        types.put("typeTop", "价格由高");
        types.put("typeLow", "价格由低");

        LayoutInflater inflat = LayoutInflater.from(context);
        // Clearing first keeps repeated init calls from stacking duplicate buttons.
        typeRadioGroup.removeAllViews();
        for (String key : types.keySet()) {
            ViewGroup ll = (ViewGroup) inflat.inflate(
                    R.layout.item_titlebar_drop, null);
            RadioButton b = (RadioButton) ll.getChildAt(0);

            b.setText(types.get(key));
            b.setTag(key);
            // The button for the current sort is checked and bolded, and its label is copied to
            // the dropdown header.
            if (key == sortType) {
                b.setChecked(true);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                typeCheck.setText(types.get(key));
            }

            // Detached from the inflated row, because a view that still has a parent cannot be
            // added to another ViewGroup.
            ll.removeView(b);

            typeRadioGroup.addView(b);
        }

        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int arg1) {
                // Any new selection closes the dropdown. The checked id is matched against each
                // child to read back its sort key tag, and init then reloads the list with that
                // sort.
                dropdownWrap.setVisibility(View.GONE);

                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == arg1) { // 刷新列表
                        sortType = (String) group.getChildAt(i).getTag();
                        init();
                    }
                }
            }
        });

        // 类型
        typeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    dropdownWrap.setVisibility(View.VISIBLE);
                else
                    dropdownWrap.setVisibility(View.GONE);
            }
        });

        loadListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_top);
        ViewUtils.inject(this);
        city = mApp.getCity();
        latitude = (float) mApp.getLatitude();
        longitude = (float) mApp.getLongitude();
        init();
    }

    @OnClick(R.id.title_left)
    public void onLeft(View v) {
        finish();
    }

    private void loadListFragment() {
        try {
            // Replaces whatever list is in the container with one built for the current sort, city
            // and coordinates. Committing while allowing state loss lets this run even after the
            // activity state has been saved. Failures are ignored.
            FragmentManager fm = ((FragmentActivity) context)
                    .getSupportFragmentManager();
            listFragment = (BarListFragment) BarListFragment.newInstance(BarListFragment.class,
                            sortType, mApp.getCity(), city, latitude, longitude);
            fm.beginTransaction()
                    .replace(R.id.fragment_bar_top_list_container, listFragment).commitAllowingStateLoss();
        } catch (Exception ex) {

        }
    }
}
