/*
 * Lets the user create or edit one shipping address and send it to the server. onCreate reads an
 * optional Address extra and init fills the form when that address has a positive id. A shared
 * text watcher copies the name, phone and detail fields into the address on every change. The area
 * comes only from MineEditLocationActivity, started with request code 93, whose result sets area,
 * city and province. onSave validates the address model rather than the widgets, so typing and
 * picking must happen before saving, and it shows a TipDialog for the first rule that fails.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import org.json.JSONArray;

public class SettingAddAddressActivity extends BaseActivity {

	@ViewInject(R.id.title_title)
	private TextView			titleText;

	@ViewInject(R.id.title_left)
	private TextView			titleLeftText;

	@ViewInject(R.id.address_name)
	private EditText			nameEdit;

	@ViewInject(R.id.address_phone)
	private EditText			phoneEdit;

	@ViewInject(R.id.address_detail)
	private EditText			detailEdit;

	@ViewInject(R.id.address_area_txt)
	private TextView			areaText;

	@ViewInject(R.id.save)
	private Button				saveButton;

	private Context				context;

	private Address				address;

	/**
	 * Edit mode applies only when the address has a positive id. A non-null address with id zero
	 * or below gets the add title and an empty form.
	 */
	public void init() {
		if (address != null && address.getId() > 0) {
			titleText.setText(R.string.setting_edit_address_title);
			nameEdit.setText(address.getConsignee());
			areaText.setText(address.getProvince() + address.getCity());
			detailEdit.setText(address.getAddress());
			phoneEdit.setText(address.getTel());
		} else {
			titleText.setText(R.string.setting_add_address_title);
		}

		// One watcher serves all three fields, and each keystroke rewrites all three values on the
		// model. The area values are never touched here.
		TextWatcher w = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				updateAddressFromInputs();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		};

		nameEdit.addTextChangedListener(w);
		detailEdit.addTextChangedListener(w);
		phoneEdit.addTextChangedListener(w);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 93:

				// The picker can return before anything has been typed, so the model may still
				// need creating here.
				if (address == null) {
					address = new Address();
				}

				String location = data.getExtras().getString("location");
				String city = data.getExtras().getString("city");
				String province = data.getExtras().getString("province");

				// An empty location keeps the earlier area and label. City and province are copied
				// whenever they are present, even as empty strings.
				if (location != null && !TextUtils.isEmpty(location)) {
					address.setArea(location);
					areaText.setText(location);
				}

				if (city != null) {
					address.setCity(city);
				}

				if (province != null) {
					address.setProvince(province);
				}
				break;
			}
		}
	}

	@OnClick(R.id.address_area)
	public void onAreaClick(View view) {
		Intent i = new Intent(this, MineEditLocationActivity.class);
		// Passing the current area lets the picker start from the earlier choice. Request code 93
		// must match the case in onActivityResult.
		if (address != null && address.getArea() != null) {
			i.putExtra("location", address.getArea());
		}
		startActivityForResult(i, 93);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		ViewUtils.inject(this);
		context = this;

		// Null when the caller sends no address. init and every handler that writes to the model
		// create one on demand.
		address = (Address) getIntent().getSerializableExtra("address");
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.title_left)
	public void onFinish(View view) {
		finish();
	}

	@OnClick(R.id.save)
	public void onSave(View view) {

		// Checks run in order: consignee, phone, city, detail. They read the model, so they rely
		// on the text watcher having copied the inputs.
		if (address == null) {
			address = new Address();
		}

		if (address.getConsignee() == null || TextUtils.isEmpty(address.getConsignee().trim())) {
			new TipDialog(this).showMessage(R.drawable.ic_alert_white, "请输入收件人", true);
			return;
		}
		// The trimmed phone must be exactly 11 digits. " 13800000000 " passes, while the 10-digit
		// "1380000000" fails.
		if (address.getTel() == null || TextUtils.isEmpty(address.getTel().trim()) || !address.getTel().trim().matches("^\\d{11}$")) {
			new TipDialog(this).showMessage(R.drawable.ic_alert_white, "请输入正确手机号", true);
			return;
		}
		// The area is checked through city, which only the picker result sets.
		if (address.getCity() == null || TextUtils.isEmpty(address.getCity().trim())) {
			new TipDialog(this).showMessage(R.drawable.ic_alert_white, "请选择地区", true);
			return;
		}

		if (address.getAddress() == null || TextUtils.isEmpty(address.getAddress().trim())) {
			new TipDialog(this).showMessage(R.drawable.ic_alert_white, "请输入详细地址", true);
			return;
		}

		CigarApi3.AddressApi addressApi = null;

		addressApi.saveAddress((Activity) context, address, new CigarApi3.AddressCallback() {

			@Override
			public void success(String message) {
				new TipDialog((Activity) context).showMessageWithListener(R.drawable.ic_success_white, message, true, new TipDialog.OnHideListener() {

					@Override
					public void onHide() {
						// After the success tip hides, the saved address goes back to the caller
						// with RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("address", address);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			}

			@Override
			public void error(String message) {
				new TipDialog((Activity) context).showMessage(R.drawable.ic_alert_white, message, true);
			}

			@Override
			public void onResult(Address address) {
			}

			@Override
			public void onResult(JSONArray arr) {
			}

		});

	}

	/**
	 * Creates the model lazily in add mode. Area fields set earlier by the picker survive because
	 * only these three values are overwritten.
	 */
	private void updateAddressFromInputs() {
		if (address == null) {
			address = new Address();
		}
		address.setTel(phoneEdit.getText().toString());
		address.setAddress(detailEdit.getText().toString());
		address.setConsignee(nameEdit.getText().toString());
	}

}
