/*
 * Hosts MultiVideoSelectorFragment with the camera option on and returns a video as soon as one is
 * chosen. The single and multi selection callbacks both go through finishWithVideo. It wraps the
 * video in a TagPic flagged as a video, sets the result with RESULT_OK and finishes. The back
 * button returns result 0 with no data. A camera shot is only logged.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.AppUtils;
import com.welvivik.cigar.widget.multiimageselector.MultiVideoSelectorFragment;
import com.welvivik.cigar.widget.multiimageselector.Video;
import com.yzl.ciger.R;

import java.io.File;
import java.util.ArrayList;

public class MultiVideoSelectorActivity extends BaseActivity implements MultiVideoSelectorFragment.SelectionCallback {
	public static final String EXTRA_RESULT = "select_result";
	public static final String EXTRA_TAGPIC = "select_result_tagpic";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final int MODE_SINGLE = 0;

	private ArrayList<TagPic> selectedPics;

	private MultiVideoSelectorFragment videoFragment;

	public MultiVideoSelectorActivity() {
		this.selectedPics = new ArrayList<>();
	}

	/**
	 * Only the request code reaches the launch. The mode and maxCount arguments are not placed on
	 * the intent.
	 */
	public static void startSelect(
			Activity context,
			int requestCode,
			int mode,
			int maxCount)
	{
		Intent intent = new Intent(context, MultiVideoSelectorActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);

		Bundle bundle = new Bundle();
		// This flag is the only argument handed to the fragment.
		bundle.putBoolean(EXTRA_SHOW_CAMERA, true);
		this.videoFragment = (MultiVideoSelectorFragment) Fragment.instantiate(this, MultiVideoSelectorFragment.class.getName(), bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.image_grid, videoFragment).commit();
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiVideoSelectorActivity.this.setResult(0);
				MultiVideoSelectorActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.title_title)).setText("所有视频");
		findViewById(R.id.title_edit).setVisibility(View.GONE);
	}

	@Override
	public void onCameraShot(File imageFile) {
		// A camera shot is logged only and does not end the activity or set a result.
		try {
			if (imageFile != null) {
				AppUtils.log("onCameraShot" + imageFile);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onImageSelected(Video video) {
		AppUtils.log("onImageSelected" + video);
		finishWithVideo(video);
	}

	/**
	 * Both the local and min paths are set to the video file, and the thumbnail comes from
	 * video.localPic. finish() runs right after the add, so the returned list holds the videos
	 * added during this activity's life.
	 */
	private void finishWithVideo(Video video) {
		Intent data = new Intent();
		TagPic tagPic = new TagPic();
		tagPic.setLocalDir(video.path);
		tagPic.setMinDir(video.path);
		tagPic.setVideoLocalPic(video.localPic);
		tagPic.setVideo(true);
		selectedPics.add(tagPic);
		data.putExtra(MultiVideoSelectorActivity.EXTRA_TAGPIC, selectedPics);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onSingleImageSelected(Video video) {
		AppUtils.log("onSingleImageSelected" + video);
		finishWithVideo(video);
	}

	@Override
	public void onImageUnselected(Video video) {

	}
}
