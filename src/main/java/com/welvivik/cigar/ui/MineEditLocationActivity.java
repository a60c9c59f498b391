/*
 * Sets the user's location in one of two ways: saving the province and city already held in mApp
 * (the GPS row), or choosing a province here and a city in MineEditCityActivity. The province list
 * comes from a Prefs cache read in LoadProvincesTask; when the cache is empty and the network is
 * up it is fetched, cached and parsed, otherwise the load-failure view is shown, and tapping the
 * container retries. The GPS path sends the location to the server and, on success, updates the
 * stored user, sets AppState.userInfoChanged and returns location, city and province with
 * RESULT_OK. The province path forwards the city screen's result the same way. Only the save
 * request is kept in requestHandler, which is cancelled on destroy.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivik.cigar.AppConstants;
import com.welvivik.cigar.AppState;
import com.welvivik.cigar.list.BaseActivity;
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

public class MineEditLocationActivity extends BaseActivity {

	public static final int REQUEST_CITY = 1;
	
	private int provinceId;
	/**
	 * Starts as the caller's "location" extra and is replaced by the city screen's result.
	 */
	private String location;
	private HttpHandler requestHandler;
	
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.title_left)
	private LinearLayout titleLeft;

	@ViewInject(R.id.mine_edit_location_gps_title)
	private TextView gpsTitle;
	@ViewInject(R.id.mine_edit_location_gps)
	private RelativeLayout gpsLayout;
	@ViewInject(R.id.mine_edit_location_txt)
	private TextView locationText;
	@ViewInject(R.id.mine_edit_location_province)
	private LinearLayout provinceLayout;

	
	/**
	 * Province and city joined by a space; it stays null when mApp lacks either, and onGpsClick
	 * then does nothing.
	 */
	private String fullLocation;
	private String city, province;
	private LayoutInflater inflater;
	/**
	 * A single TipDialog is reused for the loading, success and failure states of the save.
	 */
	private TipDialog dialog;
	
	@ViewInject(R.id.list_content)
	private ScrollView listContent;
	@ViewInject(R.id.loadableContainer)
	private LoadableContainer container;
	/**
	 * Holds only top-level provinces (upid 0), rebuilt on each parse.
	 */
	private List<Province> provinces = new ArrayList<Province>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_edit_location);
		ViewUtils.inject(this);

		provinceId = getIntent().getIntExtra("provinceid", 0);
		location = getIntent().getStringExtra("location");
		// Both values must be non-empty, for example province "A" and city "B" give "A B";
		// otherwise the GPS title and row are hidden.
		if(!TextUtils.isEmpty(mApp.getPrivince()) && !TextUtils.isEmpty(mApp.getCity())){
			fullLocation = mApp.getPrivince() + " " + mApp.getCity();
			province = mApp.getPrivince();
			city = mApp.getCity();
			locationText.setText(fullLocation);
			gpsTitle.setVisibility(View.VISIBLE);
			gpsLayout.setVisibility(View.VISIBLE);
		}else{
			gpsTitle.setVisibility(View.GONE);
			gpsLayout.setVisibility(View.GONE);
		}
		dialog = new TipDialog(this);
		titleView.setText(R.string.edit_location);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 为省份添加省份button
		new LoadProvincesTask().execute();
		container.setOnLoadableClickListener(new LoadableContainer.OnLoadableClickListener() {
			@Override
			public void onClick() {
				new LoadProvincesTask().execute();
			}
		});
	}

	@OnClick(R.id.title_close)
	public void onFinish(View v) {
		finish();
	}

	@OnClick(R.id.mine_edit_location_gps)
	public void onGpsClick(View v) {
		if (!TextUtils.isEmpty(fullLocation)) {
			proceedSave();
		}
	}

	public void proceedSave(){
		// Without a network the save returns silently, with no dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		
		if (requestHandler != null) {
			// Cancelling the earlier request keeps repeated taps from running two saves at once.
			requestHandler.cancel();
		}
		
		dialog.showWithIcon(R.drawable.rotate_loading_white, R.string.tip_proceed, false);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "edit");
		params.addQueryStringParameter("location", fullLocation);
		params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
		
		requestHandler = HttpUtilsHolder.getHttpUtils().send(
				AppConstants.HTTP_METHOD, "http://data.appserver.example/app/sign.php",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> reponse) {
						String data = reponse.result;
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								String status = json.getString("status");
								if ("success".equals(status)) {
									// On success the same dialog switches to the success icon and
									// auto-dismisses; the user update, result and finish all
									// happen only once it hides.
									dialog.setIconResource(R.drawable.ic_success_white);
									dialog.getText().setText(R.string.modify_address_success);
									dialog.setAutoDismiss(true);
									dialog.showWithListener(new TipDialog.OnHideListener() {
										@Override
										public void onHide() {
											if (mApp.getCurrentUser() != null) {
												User user = mApp.getCurrentUser();
												user.setLocation(fullLocation);
												mApp.getAccessTokenManager().saveUser(user);
												// The flag is set only when a current user exists to
												// update.
												AppState.userInfoChanged = true;
											}
											
											Intent intent = new Intent();
											intent.putExtra("location", fullLocation);
											intent.putExtra("city", city);
											intent.putExtra("province", province);
											setResult(RESULT_OK, intent);
											finish();
										}
									});
								} else {
									// Any other status, a malformed body, an empty body or a
									// request failure shows the failure dialog and keeps the
									// screen open.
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
					public void onFailure(HttpException error, String msg) {
						dialog.showWithIcon(R.drawable.ic_alert_white, R.string.modify_address_fail, true);
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the city screen is handled; a cancelled city pick leaves this screen
		// open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CITY:
				if (data != null) {
				    location = data.getExtras().getString("location");
				} else {
					// Without returned data the current user's location is used, which requires a
					// logged-in user, and city and province are sent as null.
					location = mApp.getCurrentUser().getLocation(); 
				}
				String city = data != null ? data.getExtras().getString("city") : null;
				String province = data != null ? data.getExtras().getString("province") : null;
				Intent intent = new Intent();
				intent.putExtra("location", location);
				intent.putExtra("city", city);
				intent.putExtra("province", province);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private class LoadProvincesTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returns the cached province JSON, which is empty when nothing has been saved yet.
			return Prefs.ProvincePrefs.getProvinceData(getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so parsing and adding views here is allowed.
			if (!TextUtils.isEmpty(result)) {
				parseProvinces(result);
			} else {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					fetchProvinces();
				} else {
					showError();
				}
			}
		}
	}	
	
	private void showContent() {
		// Called once the province rows are added.
		container.showLoadingOverlay();
	}
	
	private void showError() {
		container.showLoadFailureView();
	}
	
	private void fetchProvinces() {
		RequestParams params = new RequestParams();
		// The handler of this request is not stored, so onDestroy does not cancel it.
		params.addQueryStringParameter("token", mApp.getAccessTokenManager().getToken());
	
		HttpUtilsHolder.getHttpUtils().send(
				AppConstants.HTTP_METHOD, "http://data.appserver.example/app/district.php?action=getall",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showError();
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String data = response.result;
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								String status = json.getString("status");
								// The status check ignores case, and the raw body is cached before
								// parsing so later openings can skip the network.
								if ("success".equalsIgnoreCase(status)) {
									// 保存省份数据
									Prefs.ProvincePrefs.saveProvinceData(getApplicationContext(), data);
									parseProvinces(data);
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
				});
	}

	private void parseProvinces(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				if ("success".equalsIgnoreCase(status)) {
					// Entries with upid 0 are kept as provinces, for example
					// {"id":5,"upid":0,...}; entries such as {"upid":5} are skipped. Each kept
					// entry needs id, name, level, upid, findid and hassub, otherwise the
					// JSONException shows the error view.
					JSONArray array = json.getJSONArray("data");
					// Cleared before refilling so that a repeated parse does not duplicate entries
					// in the list.
					provinces.clear();
					for (int i = 0; i < array.length(); i++) {
						int upid =array.getJSONObject(i).getInt("upid");
						if (upid == 0) {
							Province p = new Province();
							p.setId(array.getJSONObject(i).getInt("id"));
							p.setName(array.getJSONObject(i).getString("name"));
							p.setLevel(array.getJSONObject(i).getInt("level"));
							p.setUpid(array.getJSONObject(i).getInt("upid"));
							p.setFindid(array.getJSONObject(i).getString("findid"));
							p.setHassub(array.getJSONObject(i).getInt("hassub"));
							provinces.add(p);
						}
					}
					initContent();
				}  else {
					showError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showError();
			}
		} else {
			showError();
		}
	}
	
	
	public void initContent() {
		for (final Province item : provinces) {
			// Each province becomes one inflated row appended to provinceLayout.
			View view = inflater.inflate(R.layout.item_location, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(item.getName());
			provinceLayout.addView(view);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineEditLocationActivity.this,
							MineEditCityActivity.class);
					// The Province object itself is passed as an extra to the city screen; the
					// request code is REQUEST_CITY.
					intent.putExtra("province", item);
					startActivityForResult(intent, REQUEST_CITY);

				}
			});
		}
		showContent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestHandler != null) {
			// Cancellation errors are ignored because the activity is already being destroyed.
			try {
				requestHandler.cancel();
			} catch (Exception e) { }
		}
	}
}
