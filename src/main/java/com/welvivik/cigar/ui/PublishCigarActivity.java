/*
 * Shows a form to add a cigar entry or to correct an existing one passed in as the "cigar" extra,
 * with different title and button text for each case. Existing data prefills the text fields, the
 * pictures and up to five attribute rows. A shared TextWatcher and the picture handlers keep the
 * publish button enabled only while pictures and the required fields are present. Saving validates
 * the fields, uploads the pictures in sequence, then copies the form back into the Cigar and
 * publishes it.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Cigar;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.KV;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PublishCigarActivity extends BaseActivity {
	
	@ViewInject(R.id.title_title)
	private TextView titleView;
	@ViewInject(R.id.title_edit)
	private TextView publishView;
	@ViewInject(R.id.pic_wrap)
	private ViewGroup picWrap;
	
	@ViewInject(R.id.title)
	private EditText titleEdit;
	
	@ViewInject(R.id.area)
	private TextView areaView;
	
	@ViewInject(R.id.brand)
	private TextView brandView;
	
	@ViewInject(R.id.length)
	private EditText lengthEdit;
	
	@ViewInject(R.id.width)
	private EditText widthEdit;
	
	@ViewInject(R.id.size)
	private EditText sizeEdit;
	
	@ViewInject(R.id.mark)
	private EditText markEdit;
	
	
	private Cigar cigar;
	private Context context = this;
	
	/**
	 * Picture limit for the grid and for picks coming back in onActivityResult.
	 */
	int maxPics = 9;
	final ArrayList<TagPic> pics = new ArrayList<TagPic>();
	/**
	 * Index of the picture being uploaded. onSave resets it before each upload chain.
	 */
	private int currentIndex = 0;
	
	TipDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_cigar);
		ViewUtils.inject(this);
		
		// Starts disabled, and init then evaluates the real state via refreshSubmitState.
		publishView.setEnabled(false);
		loadingDialog = new TipDialog((Activity)context);
		
		cigar = (Cigar) getIntent().getSerializableExtra("cigar");
		if (cigar != null) {
			titleView.setText("\u767e\u79d1\u7ea0\u9519");
			publishView.setText("\u63d0\u4ea4");
		} else {
			titleView.setText("\u53d1\u767e\u79d1");
			publishView.setText("\u53d1\u5e03");
		}
		
		// With no extra, a blank Cigar is edited. Otherwise its images become URL-only TagPics.
		if (cigar == null) {
			cigar = new Cigar();
		} else if (cigar.getImgdatalist() != null && cigar.getImgdatalist().size() > 0) {
			for (ImageDataList item : cigar.getImgdatalist()) {
				TagPic pic = new TagPic();
				pic.setUrl(item.getFilepath());
				pics.add(pic);
			}
		}
		
		init();
	}
	
	/**
	 * Re-evaluates the publish button after every edit. It is attached only to title, brand, area,
	 * width and length, so size and mark edits do not trigger it.
	 */
	TextWatcher fieldWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			refreshSubmitState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	};
	
	/**
	 * Fields are filled before refreshSubmitState runs, so a prefilled entry can start with the
	 * button enabled.
	 */
	public void init() {
		initView();
		
		refreshSubmitState();
	}
	
	public void initView() {

		refreshPics();
		
		if (!StringUtils.isEmpty(cigar.getTitle())) {
			titleEdit.setText(cigar.getTitle());
		}
		if (!StringUtils.isEmpty(cigar.getBrand())) {
			brandView.setText(cigar.getBrand());
		} 
		if (!StringUtils.isEmpty(cigar.getArea())) {
			areaView.setText(cigar.getArea());
		}
		if (!StringUtils.isEmpty(cigar.getWidth())) {
			widthEdit.setText(cigar.getWidth());
		}
		if (!StringUtils.isEmpty(cigar.getLength())) {
			lengthEdit.setText(cigar.getLength());
		}
		if (!StringUtils.isEmpty(cigar.getSize())) {
			sizeEdit.setText(cigar.getSize());
		}
		
		if (!StringUtils.isEmpty(cigar.getMark())) {
			markEdit.setText(cigar.getMark());
		}
		
		// Listeners are attached after the prefill. Later text set by the area and brand pickers
		// still fires them.
		titleEdit.addTextChangedListener(fieldWatcher);
		brandView.addTextChangedListener(fieldWatcher);
		areaView.addTextChangedListener(fieldWatcher);
		widthEdit.addTextChangedListener(fieldWatcher);
		lengthEdit.addTextChangedListener(fieldWatcher);
		
		// For each stored attribute, scans the five rows v1 to v5. A row whose "t1" label text
		// equals the key gets the value in its "t2" edit. Rows missing from the layout are
		// skipped.
		for (KV v : cigar.getAttrList()) {
			int[] vIdArray = new int[]{
				R.id.v1,
				R.id.v2,
				R.id.v3,
				R.id.v4,
				R.id.v5
			};
			for (int vId : vIdArray) {
				ViewGroup vGroup = (ViewGroup) findViewById(vId);
				if (vGroup != null) {
					TextView k = (TextView) vGroup.findViewWithTag("t1");
					EditText e = (EditText) vGroup.findViewWithTag("t2");
					if (k.getText().equals(v.getK())) {
						e.setText(v.getV());
					}
				}
			}
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		@SuppressWarnings("unchecked")
		ArrayList<TagPic> selected = null;
		if(resultCode != Activity.RESULT_OK)return;
		// Same merge as the bar form: append up to maxPics and skip pictures whose local dir is
		// already present. The button state is then re-checked because pics changed.
		if (requestCode == 9) {
			selected = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
			if (selected != null && selected.size() > 0) {
				for (TagPic pic : selected) {
					if (pics.size() < maxPics) {
						if (!containsPic(pics, pic)) {
							pics.add(pic);
						}
					}
				}
				refreshSubmitState();
				refreshPics();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@OnClick(R.id.title_back)
	public void onFinish(View v) {
		finish();
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first empty one with an alert. If the title
	 * is filled and the area is empty, only the area alert shows. Size is required here even
	 * though refreshSubmitState ignores it. Mark is never required.
	 */
	@OnClick(R.id.title_edit)
	public void onSave(View v) {
		if (StringUtils.isEmpty(titleEdit.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u586b\u5199\u6807\u9898", true);
			return;
		}
		if (StringUtils.isEmpty(areaView.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u9009\u62e9\u5730\u533a", true);
			return;
		}
		if (StringUtils.isEmpty(brandView.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u9009\u62e9\u54c1\u724c", true);
			return;
		}
		if (StringUtils.isEmpty(lengthEdit.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u586b\u5199\u957f\u5ea6", true);
			return;
		}
		if (StringUtils.isEmpty(widthEdit.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u586b\u5199\u76f4\u5f84", true);
			return;
		}
		if (StringUtils.isEmpty(sizeEdit.getText().toString())) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u586b\u5199\u82f1\u5bf8", true);
			return;
		}
		if (pics.size() <= 0) {
			loadingDialog.showMessage(R.drawable.ic_alert_white, "\u8bf7\u9009\u62e9\u56fe\u7247", true);
			return;
		}
		
		currentIndex = 0;
		upload();
	}
	
	/**
	 * Chains uploads under the "baikeimg" type. Each callback moves to the next index, and after
	 * the last one submit runs, so with 2 pictures the order is upload 0, upload 1, submit.
	 */
	private void upload() {
		loadingDialog.showMessage(R.drawable.rotate_loading_white, "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247", false);
		TagPic pic = pics.get(currentIndex);
		CigarApi3.TypedUploadApi.uploadTypedImage((Activity)context, pic, "baikeimg", new CigarApi3.TagPicCallback() {
				@Override
				public void onResult(TagPic pic) {
					if (currentIndex < pics.size() - 1) {
						currentIndex ++;
						upload();
					} else {
						submit();
					}
				}
		});
	}
	
	@OnClick(R.id.area)
	public void onarea(View v) {
		// The picked area is written into areaView, and the TextWatcher on it re-checks the
		// button.
		ActivityNavigator.openAreaSelect(context, new CigarAreaSelectActivity.AreaSelectListener() {
			@Override
			public void onAreaSelected(String area) {
				// 地区选择
				try {
					areaView.setText(area);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@OnClick(R.id.brand)
	public void onbrand(View v) {
		// The chosen brand goes into brandView, which re-checks the button through its
		// TextWatcher.
		ActivityNavigator.openBrandSelect(context, "\u9009\u62e9\u54c1\u724c", new CigarBrandSelectActivity.OnBrandSelectedListener() {
			@Override
			public void onBrandSelected(String brand) {
				try {
					brandView.setText(brand);
				} catch (Exception e) {
				}
			}
		});
	}

	
	/**
	 * Matches by non-null local dir only, so URL-only pictures from an existing entry never block
	 * a new pick.
	 */
	private boolean containsPic(ArrayList<TagPic> pics, TagPic pic) {
		for (TagPic item : pics) {
			if (item.getLocalDir() !=null && item.getLocalDir().equals(pic.getLocalDir())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Enables publishing only with at least one picture and non-empty title, brand, area, width
	 * and length.
	 */
	private void refreshSubmitState() {
		if (pics.size() <= 0
				||
				StringUtils.isEmpty(titleEdit.getText().toString())
				||
				StringUtils.isEmpty(brandView.getText().toString())
				||
				StringUtils.isEmpty(areaView.getText().toString())
				||
				StringUtils.isEmpty(widthEdit.getText().toString())
				||
				StringUtils.isEmpty(lengthEdit.getText().toString())) {
			publishView.setEnabled(false);
		} else {
			publishView.setEnabled(true);
		}
	}
	
	private void refreshPics() {
		// The change listener redraws the grid by calling this method again.
		PublishUtils.showPicGrid(context, picWrap, pics, maxPics, new PublishUtils.OnPicsChangedListener() {
			@Override
			public void onChanged() {
				refreshPics();
			}
		});
	}
	
	private void submit() {
		List<PublishUploadFile> uploadFiles = new ArrayList<PublishUploadFile>();
		// Each picture yields one upload entry, including videos. An entry has no filepath when
		// the picture has no URL, so the list size always equals pics.size().
		for (TagPic pic : pics) {
			PublishUploadFile uploadFile = new PublishUploadFile();
			if(pic.getUrl() != null) {
				uploadFile.setFilepath(pic.getUrl());
			}
			uploadFiles.add(uploadFile);
		}
		String myFiles = gson.toJson(uploadFiles);

		loadingDialog.dismiss();
		
		cigar.setTitle(titleEdit.getText().toString());
		cigar.setBrand(brandView.getText().toString());
		cigar.setArea(areaView.getText().toString());
		cigar.setLength(lengthEdit.getText().toString());
		cigar.setWidth(widthEdit.getText().toString());
		cigar.setSize(sizeEdit.getText().toString());
		cigar.setMark(markEdit.getText().toString());
		
		// Attribute rows with an empty value are left out. The key is the row's "t1" label text
		// and the value its "t2" text.
		ArrayList<KV> attrs = new ArrayList<KV>();
		int[] vIdArray = new int[]{
			R.id.v1,
			R.id.v2,
			R.id.v3,
			R.id.v4,
			R.id.v5
		};
		for (int vId : vIdArray) {
			ViewGroup vGroup = (ViewGroup) findViewById(vId);
			if (vGroup != null) {
				TextView k = (TextView) vGroup.findViewWithTag("t1");
				EditText e = (EditText) vGroup.findViewWithTag("t2");
				if (StringUtils.isEmpty(e.getText().toString())) {
					continue;
				}
				KV kv = new KV();
				kv.setK(k.getText().toString());
				kv.setV(e.getText().toString());
				attrs.add(kv);
			}
		}
		cigar.setAttrList(attrs);
		// On success the screen just closes. The coupon callback is ignored.
		PublishUtils.publishBaike(context, gson, myFiles, cigar, new PublishUtils.PublishCallback() {
			@Override
			public void success(String response) {
				finish();
			}

			@Override
			public void onCoupon(String content, String response) {
			}
		});
	}
	
}
