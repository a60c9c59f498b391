package com.welvivik.cigar.ui;

import android.os.Bundle;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.list.BaseListFragment;
import com.yzl.ciger.R;

/**
 * 城市选择: hosts LocationEditFrgment (located city, hot cities, all cities by letter). A pick
 * finishes this activity with RESULT_OK and the extras "city", "lat" and "lng", which
 * ActivityNavigator.openLocationEdit hands to the listener.
 */
public class LocationEditActivity extends BaseActivity {

    public interface OnLocationSelectedListener {
        public void onLocationSelected(String city, float latitude, float longitude);
    }

    LocationEditFrgment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);
        if (fragment == null) {
            fragment = (LocationEditFrgment) BaseListFragment.create(LocationEditFrgment.class);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.location_edit_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
