/*
 * Lets the user pick a city in the province passed as the "province" extra, and saves that choice
 * to the server. CityLoadTask first reads cached province data off the main thread. When that data
 * is empty, the city list is fetched from the server if the network is up; otherwise the error
 * view is shown. parseCities turns either source into City rows, and tapping a row calls
 * proceedSave. A successful save updates the stored user, returns the location in the result
 * intent and finishes the activity.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.AppState;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.City;
import com.welvivik.cigar.model.Province;
import com.welvivik.cigar.model.User;
import com.welvivik.cigar.ui.utils.HttpUtilsHolder;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.Prefs;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineEditCityActivity extends BaseActivity {
    public static final int REQUEST_CITY = 1;
    @ViewInject(R.id.list_content)
    private ScrollView scrollView;
    @ViewInject(R.id.loadableContainer)
    private LoadableContainer loadableContainer;
    @ViewInject(R.id.title_title)
    private TextView titleView;
    @ViewInject(R.id.mine_edit_location_txt)
    private TextView locationView;
    @ViewInject(R.id.mine_edit_location_city)
    private LinearLayout cityLayout;
    private TipDialog dialog;
    /**
     * Holds only the latest save request, which onDestroy and a new save cancel. The city-list
     * request is not kept here.
     */
    private HttpHandler requestHandler;
    private LayoutInflater inflater;
    private Province province;
    private String selectedName;

    /**
     * doInBackground reads the cache on a worker thread. onPostExecute runs on the main thread and
     * picks the source: cached data if it is non-empty, else the server when the network is
     * available, else the error view.
     */
    private class CityLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return Prefs.ProvincePrefs.getProvinceData(getApplicationContext());
        }

        @Override
        protected void onPostExecute(String data) {
            if (!TextUtils.isEmpty(data)) {
                parseCities(data);
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    loadCities();
                } else {
                    showError();
                }
            }
        }
    }

    private List<City> cities = new ArrayList<>();

    /**
     * Adds one row per city to cityLayout. Each click listener captures its own City, so a tap
     * saves that city.
     */
    private void initContent() {
        for (final City city : cities) {
            final View view = inflater.inflate(R.layout.item_location, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(city.getName());
            cityLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proceedSave(city);
                }
            });
        }

        // Called even when cities is empty, so a province with no matching cities still reaches
        // showContent with no rows.
        showContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edit_city);
        ViewUtils.inject(this);

        dialog = new TipDialog(this);

        province = (Province) getIntent().getSerializableExtra("province");
        if (province != null) {
            if (mApp.getUser_2() != null) {
                // If the logged-in user already has this province, the text is the province name,
                // a space and the user's city. Otherwise it is the province name alone.
                if (mApp.getUser_2().getProvinceid() == province.getId()) {
                    locationView.setText(province.getName() + " " + mApp.getUser_2().getCity());
                } else {
                    locationView.setText(province.getName());
                }
            } else {
                locationView.setText(province.getName());
            }
        }

        titleView.setText(R.string.edit_city);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Retry starts a fresh CityLoadTask, so the cache is checked again before any network
        // request.
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
            @Override
            public void onClick() {
                new CityLoadTask().execute();
            }
        });

        new CityLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save still in flight when the activity is destroyed. An exception from cancel
        // is ignored.
        if (requestHandler != null) {
            try {
                requestHandler.cancel();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void onFinish(View view) {
        finish();
    }

    public void proceedSave(final City city) {
        // With no network nothing happens: no dialog is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Any earlier save still running is cancelled, so requestHandler always refers to the
            // request started below.
            if (requestHandler != null) {
                requestHandler.cancel();
            }
            dialog.showWithIcon(R.drawable.rotate_loading_white, R.string.tip_proceed, false);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("action", "edit");
            // The city id is sent as a string, along with the user's access token.
            params.addQueryStringParameter("cityid", "" + city.getId());
            params.addQueryStringParameter("token", mApp.getAccessTokenManager().getAccessToken());
            requestHandler = HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.service.example/app/sign.php",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            String resp = response.result;
                            if (!TextUtils.isEmpty(resp)) {
                                try {
                                    JSONObject json = new JSONObject(resp);
                                    // The status must be exactly "success" here, while parseCities
                                    // accepts it in any letter case.
                                    if ("success".equals(json.getString("status"))) {
                                        dialog.setIconResource(R.drawable.ic_success_white);
                                        dialog.getText().setText(R.string.modify_address_success);
                                        dialog.setAutoDismiss(true);
                                        // The user update and the result are delivered only when
                                        // the auto-dismissing success dialog hides, so the
                                        // activity finishes after the dialog goes.
                                        dialog.showWithListener(new TipDialog.OnHideListener() {
                                            @Override
                                            public void onHide() {
                                                if (mApp.getUser_2() != null) {
                                                    User user = mApp.getUser_2();
                                                    // Location is stored as the province name, a space,
                                                    // then the city name, matching the result extra
                                                    // below. AppState.userChanged is set once the user
                                                    // has been saved.
                                                    user.setLocation(province.getName() + " " + city.getName());
                                                    user.setProvince(province.getName());
                                                    user.setProvinceid(province.getId());
                                                    user.setCity(city.getName());
                                                    user.setCityid(city.getId());
                                                    mApp.getAccessTokenManager().saveUser(user);
                                                    AppState.userChanged = true;
                                                }
                                                // The result carries names only, not ids: location
                                                // as province and city joined by a space, plus
                                                // province and city separately.
                                                Intent data = new Intent();
                                                data.putExtra("location", province.getName() + " " + city.getName());
                                                data.putExtra("province", province.getName());
                                                data.putExtra("city", city.getName());
                                                setResult(RESULT_OK, data);
                                                finish();
                                            }
                                        });
                                    } else {
                                        // A non-success status, unparsable JSON and an empty body
                                        // all show the same failure tip, and the screen stays open
                                        // for another choice.
                                        dialog.showWithIcon(R.drawable.ic_alert_white, R.string.modify_address_fail, true);
                                    }
                                } catch (JSONException e) {
                                    dialog.showWithIcon(R.drawable.ic_alert_white, R.string.modify_address_fail, true);
                                }
                            } else {
                                dialog.showWithIcon(R.drawable.ic_alert_white, R.string.modify_address_fail, true);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // On a transport failure, the dialog is reconfigured in place and
                            // auto-dismisses with the failure text.
                            dialog.setIconResource(R.drawable.ic_alert_white);
                            dialog.getText().setText(R.string.modify_address_fail);
                            dialog.setAutoDismiss(true);
                            dialog.show();
                        }
                    });
        }
    }

    private void showContent() {
        loadableContainer.showLoadingOverlay();
    }

    private void showError() {
        loadableContainer.showLoadFailureView();
    }

    private void loadCities() {
        RequestParams params = new RequestParams();
        // Asks the district endpoint for the children of this province id. The response is parsed
        // the same way as cached data and is not written to Prefs here.
        params.addQueryStringParameter("id", String.valueOf(province.getId()));
        params.addQueryStringParameter("token", mApp.getAccessTokenManager().getAccessToken());
        HttpUtilsHolder.getHttpUtils().send(AppConstants.POST, "http://data.service.example/app/district.php?action=getson",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String resp = response.result;
                        parseCities(resp);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showError();
                    }
                });
    }

    /**
     * Requires a non-empty body, a status of "success" in any letter case and a data array. Each
     * entry whose upid equals the province id becomes a City: for province id 5 and entries with
     * upid 5, 7 and 5, two cities are kept. A missing key throws JSONException, so the error view
     * shows and no rows are built, even if some cities were already added.
     */
    private void parseCities(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                String status = json.getString("status");
                if ("success".equalsIgnoreCase(status)) {
                    JSONArray array = json.getJSONArray("data");
                    // Cleared first so that a later parse replaces the list rather than adding to
                    // it.
                    cities.clear();
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getJSONObject(i).getInt("upid") == province.getId()) {
                            City city = new City();
                            city.setId(array.getJSONObject(i).getInt("id"));
                            city.setName(array.getJSONObject(i).getString("name"));
                            city.setLevel(array.getJSONObject(i).getInt("level"));
                            city.setUpid(array.getJSONObject(i).getInt("upid"));
                            city.setFindid(array.getJSONObject(i).getString("findid"));
                            city.setHassub(array.getJSONObject(i).getInt("hassub"));
                            cities.add(city);
                        }
                    }

                    // Rows are built only after every entry has been read without error.
                    initContent();
                } else {
                    showError();
                }
            } catch (JSONException e) {
                showError();
            }
        } else {
            showError();
        }
    }
}
