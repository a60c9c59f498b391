/*
 * Hosts MultiImageSelectorFragment in the image grid and collects picked file paths through its
 * callbacks. Intent extras set the limit (default 9), the mode (default MODE_MULTI) and any
 * preselected paths, and the same values go to the fragment's arguments. A single-mode pick
 * finishes at once. Multi-mode picks accumulate until finishSelect runs. CompressTask then
 * compresses each path into the external cache off the main thread and returns the paths plus
 * original/result TagPic pairs with RESULT_OK.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.ImageUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.welvivik.cigar.widget.multiimageselector.MultiImageSelectorFragment;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final String EXTRA_TAGPIC = "select_result_tagpic";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	private ArrayList<String> resultPaths;
	private ArrayList<String> selectedPaths;
	private ArrayList<TagPic> tagPics;

	private int maxSelectCount;
	private MultiImageSelectorFragment imageFragment;

	/**
	 * All three lists start empty. onCreate replaces selectedPaths with the intent's list.
	 */
	public MultiImageSelectorActivity() {
		this.resultPaths = new ArrayList<>();
		this.selectedPaths = new ArrayList<>();
		this.tagPics = new ArrayList<>();
	}

	public void finishSelect() {
		// With nothing selected, the activity shows an alert and stays open instead of returning
		// an empty result.
		if (this.selectedPaths == null || this.selectedPaths.size() == 0) {
			new TipDialog(this)
					.showMessage(R.drawable.ic_alert_white, "请至少选择一张图片", true);
		} else {
			// The string argument is ignored by doInBackground.
			new CompressTask().execute("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_multi_image_selector);
		Intent intent = this.getIntent();
		// These keys equal EXTRA_SELECT_COUNT and EXTRA_SELECT_MODE. The defaults are 9 images and
		// MODE_MULTI.
		this.maxSelectCount = intent.getIntExtra("max_select_count", 9);
		int mode = intent.getIntExtra("select_count_mode", 1);
		this.selectedPaths = this.getIntent().getStringArrayListExtra("selectedPics");
		// A missing extra becomes an empty list, so the later add and contains calls have a list
		// to work on.
		if (this.selectedPaths == null) this.selectedPaths = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putInt("max_select_count", this.maxSelectCount);
		bundle.putInt("select_count_mode", mode);
		bundle.putBoolean("show_camera", true);
		bundle.putStringArrayList("selectedPics", this.selectedPaths);
		this.imageFragment = (MultiImageSelectorFragment) Fragment.instantiate(
				this, MultiImageSelectorFragment.class.getName(), bundle);
		this.getSupportFragmentManager().beginTransaction().add(R.id.image_grid, this.imageFragment).commit();
		this.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is the value of RESULT_CANCELED, so the back button returns no data.
				MultiImageSelectorActivity.this.setResult(0);
				MultiImageSelectorActivity.this.finish();
			}
		});
		((TextView) this.findViewById(R.id.title_title)).setText("所有照片");
		this.findViewById(R.id.title_edit).setVisibility(View.GONE);
	}

	@Override
	public void onSingleImageSelected(String path) {
		// In single mode there is no duplicate check, and selection ends immediately.
		this.selectedPaths.add(path);
		this.finishSelect();
	}

	@Override
	public void onImageSelected(String path) {
		// The contains check keeps a path from appearing twice, which would otherwise produce two
		// compressed entries.
		if (!this.selectedPaths.contains(path)) {
			this.selectedPaths.add(path);
		}
	}

	@Override
	public void onImageUnselected(String path) {

	}

	@Override
	public void onCameraShot(File imageFile) {

	}

	private class CompressTask extends AsyncTask<String, String, String> {
		private TipDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new TipDialog(MultiImageSelectorActivity.this);
			progressDialog.setIconResource(R.drawable.rotate_loading_white);
			progressDialog.getText().setText("正在压缩图片");
			// Auto-dismiss is turned off, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setAutoDismiss(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// resultPaths is rebuilt from scratch on each run.
			MultiImageSelectorActivity.this.resultPaths.clear();

			for (String selectedPath : selectedPaths) {
				File imgFile = new File(selectedPath);
				// The cache name joins the path's hash in hex, the file's modification time and
				// its bare file name, for example "<hash>_<millis>_a.jpg" for
				// "/sdcard/DCIM/a.jpg". An unchanged file maps to the same name again, while an
				// edited file gets a new one.
				String imgFileName = Integer.toHexString(selectedPath.hashCode()) + "_" + imgFile.lastModified() + "_"
						+ selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
				File dstFile = new File(MultiImageSelectorActivity.this.getExternalCacheDir() + "/" + imgFileName);
				// A copy already in the cache is reused without compressing again.
				if (dstFile.exists()) {
					resultPaths.add(dstFile.getAbsolutePath());
					tagPics.add(new TagPic(selectedPath, dstFile.getAbsolutePath()));
				} else {
					Boolean suc = ImageUtils.compressImage(selectedPath, dstFile);
					if (suc) {
						resultPaths.add(dstFile.toString());
						tagPics.add(new TagPic(selectedPath, dstFile.toString()));
					} else {
						// If compression fails, the original file is returned instead. Each
						// selected path therefore adds exactly one entry to both lists, in
						// selection order.
						resultPaths.add(imgFile.toString());
						tagPics.add(new TagPic(selectedPath, imgFile.toString()));
					}
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) progressDialog.dismiss();
			Intent data = new Intent();
			data.putStringArrayListExtra("select_result", MultiImageSelectorActivity.this.resultPaths);
			// Each TagPic pairs the picked path with the file actually returned, either the
			// compressed copy or the original.
			data.putExtra("select_result_tagpic", tagPics);
			MultiImageSelectorActivity.this.setResult(RESULT_OK, data);
			MultiImageSelectorActivity.this.finish();
		}
	}
}
