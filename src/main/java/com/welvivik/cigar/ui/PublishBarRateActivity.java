/*
 * Shows a rating form for a bar and publishes the user's scores, text and pictures. onCreate reads
 * the bar and an optional existing rate from the intent, then bindRatings fills the banner, the
 * three score rows, the text and the picture grid. When the bar already carries a rate of its own,
 * the form turns read-only and the picture limit drops to zero. Saving first uploads the pictures
 * one at a time through a callback chain, and only after the last upload does submit collect the
 * scores and send them.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.MyRate;
import com.welvivik.cigar.model.PublishUploadFile;
import com.welvivik.cigar.model.Square;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.service.BroadcastSender;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.PublishUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.BannerView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PublishBarRateActivity extends BaseActivity {
	
	@ViewInject(R.id.title_title)
	private TextView titleView;
	
	@ViewInject(R.id.banner_view_id)
	private BannerView bannerView;
	@ViewInject(R.id.scoreEnvironment)
	private ViewGroup environmentScoreGroup;
	@ViewInject(R.id.scoreService)
	private ViewGroup serviceScoreGroup;
	@ViewInject(R.id.scorePrice)
	private ViewGroup priceScoreGroup;
	
	@ViewInject(R.id.title)
	private EditText contentEdit;
	
	@ViewInject(R.id.pic_wrap)
	private ViewGroup picWrap;
	
	@ViewInject(R.id.title_edit)
	private TextView publishView;
	
	
	private Context context = this;
	/**
	 * Rate being edited. It comes from the "myRate" extra, or is created fresh for the bar, and
	 * submit sends it.
	 */
	private MyRate rate;
	/**
	 * Pictures shown in the grid. Ones taken from an existing rate carry only a URL and no local
	 * dir.
	 */
	final ArrayList<TagPic> pics = new ArrayList<TagPic>();
	private Bar bar;
	/**
	 * Position in pics of the upload in flight. onSave resets it to 0 before each chain.
	 */
	private int currentIndex = 0;
	TipDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_bar_rate);
		ViewUtils.inject(this);
		
		rate = (MyRate) getIntent().getSerializableExtra("myRate");
		bar = (Bar) getIntent().getSerializableExtra("Bar");
		titleView.setText("\u8bc4\u4ef7");
		publishView.setText("\u53d1\u5e03");
		
		loadingDialog = new TipDialog((Activity)context);
		
		// The "Bar" extra must be present: both branches and later calls dereference bar.
		if (rate == null) {
			rate = new MyRate();
			rate.setBar_id(bar.getId());
		} else if (rate.getImgdatalist() != null && rate.getImgdatalist().size() > 0) {
			for (ImageDataList item : rate.getImgdatalist()) {
				TagPic pic = new TagPic();
				pic.setUrl(item.getFilepath());
				pics.add(pic);
			}
		}
		
		
		bindRatings();
	}
	
	/**
	 * Upper bound on pics. refreshPics sets it to 0 for an already rated bar, so later picks from
	 * onActivityResult add nothing.
	 */
	int maxPics = 9;
	private void refreshPics() {
		// an already rated bar allows no more pictures
		if (bar.getMyRate() != null) {
			maxPics = 0;
		}
		// The listener redraws the grid by calling this method again whenever the grid reports a
		// change.
		PublishUtils.showPicGrid(context, picWrap, pics, maxPics, false, new PublishUtils.OnPicsChangedListener() {
			@Override
			public void onChanged() {
				refreshPics();
			}
		});
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		@SuppressWarnings("unchecked")
		ArrayList<TagPic> selected = null;
		if(resultCode != Activity.RESULT_OK)return;
		// Request code 9 brings back picked pictures. They are appended in order until maxPics is
		// reached and duplicates are skipped: with 7 held and 4 picked, only the first 2 new ones
		// are added.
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
	
	@OnClick(R.id.title_edit)
	public void onSave(View v) {
		// With no pictures there is nothing to upload, so the rate is published at once.
		if (pics.size() > 0) {
			currentIndex = 0;
			upload();
		} else {
			submit();
		}
	}
	
	/**
	 * Uploads pics[currentIndex], and each completion starts the next one. With 3 pictures it
	 * uploads indexes 0, 1 and 2 and then calls submit, so submit never runs while an upload is in
	 * flight.
	 */
	private void upload() {
		TagPic pic = pics.get(currentIndex);
		if (pic.isVideo()) {
			loadingDialog.showMessage(R.drawable.rotate_loading_white, "\u6b63\u5728\u4e0a\u4f20\u89c6\u9891", false);
		} else {
			loadingDialog.showMessage(R.drawable.rotate_loading_white, "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247", false);
		}
		CigarApi3.TypedUploadApi.uploadTypedImage((Activity)context, pic, "contentimg", new CigarApi3.TagPicCallback() {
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
	
	/**
	 * A score of 0 counts as unset and becomes 4. Each score group must hold children tagged
	 * "score" and "ratingBar". The bar progress takes the score cast to int, so 3.5 shows as 3.
	 */
	private void bindRatings() {
		loadBanner();
		
		if(rate.getEnvironment_score() == 0) rate.setEnvironment_score(4);
		if(rate.getService_score() == 0) rate.setService_score(4);
		if(rate.getPrice_score() == 0) rate.setPrice_score(4);
		
		final TextView envScore = (TextView) environmentScoreGroup.findViewWithTag("score");
		final RatingBar envRatingBar = (RatingBar) environmentScoreGroup.findViewWithTag("ratingBar");
		envScore.setText(rate.getEnvironment_score() + "\u5206");
		envRatingBar.setProgress((int) rate.getEnvironment_score());
		envRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only user changes are written back, so the setProgress calls above do not feed
				// into rate.
				if (fromUser) {
					try {
						rate.setEnvironment_score(rating);
						envScore.setText(rating + "\u5206");
					} catch (Exception e) {
					}
				}
			}
		});
		
		final TextView serviceScore = (TextView) serviceScoreGroup.findViewWithTag("score");
		final RatingBar serviceRatingBar = (RatingBar) serviceScoreGroup.findViewWithTag("ratingBar");
		serviceScore.setText(rate.getService_score() + "\u5206");
		serviceRatingBar.setProgress((int) rate.getService_score());
		serviceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (fromUser) {
					try {
						rate.setService_score(rating);
						serviceScore.setText(rating + "\u5206");
					} catch (Exception e) {
					}
				}
			}
		});
		
		final TextView priceScore = (TextView) priceScoreGroup.findViewWithTag("score");
		final RatingBar priceRatingBar = (RatingBar) priceScoreGroup.findViewWithTag("ratingBar");
		priceScore.setText(rate.getPrice_score() + "\u5206");
		priceRatingBar.setProgress((int) rate.getPrice_score() );
		priceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (fromUser) {
					try {
						rate.setPrice_score(rating);
						priceScore.setText(rating + "\u5206");
					} catch (Exception e) {
					}
				}
			}
		});
		
		// The bar already carries the user's rate, so text, publish button and rating bars are
		// locked.
		if (bar.getMyRate() != null) {
			contentEdit.setEnabled(false);
			contentEdit.setHint("");
			publishView.setVisibility(View.GONE);
			envRatingBar.setIsIndicator(true);
			priceRatingBar.setIsIndicator(true);
			serviceRatingBar.setIsIndicator(true);
		} else {
			publishView.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(rate.getContent_body())) {
			contentEdit.setText(rate.getContent_body());
		}
		
		refreshPics();
	}
	
	/**
	 * Two pictures match only by equal non-null local dir. URL-only pictures from an existing rate
	 * therefore never count as duplicates.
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
	 * Puts the bar's video first, with the bar's litpic as its picture when set, then one banner
	 * per image. The banner is hidden when there is nothing to show or building the list throws.
	 */
	private void loadBanner() {
		BannerView bannerView = (BannerView) findViewById(R.id.banner_view_id);
		try {
			ArrayList<Square.Banner> banners = new ArrayList<Square.Banner>();
			if (bar.getVideo() != null) {
				Square.Banner banner = new Square.Banner();
				banner.setVideourl(bar.getVideo().getFilepath());
				if (!StringUtils.isEmpty(bar.getLitpic())) {
					banner.setPicurl(bar.getLitpic());
				}
				banners.add(banner);
			}
			if (bar.getImgdatalist() != null) {
				for (ImageDataList data : bar.getImgdatalist()) {
					Square.Banner banner = new Square.Banner();
					banner.setPicurl(data.getFilepath());
					banners.add(banner);
				}
			}
			if (banners.size() > 0) {
				bannerView.setVisibility(View.VISIBLE);
				bannerView.setImageResources(banners);
			} else {
				bannerView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			NetworkUtils.logMessage(e.getMessage());
			bannerView.setVisibility(View.GONE);
		}
	}
	
	private void submit() {
		List<PublishUploadFile> uploadFiles = new ArrayList<PublishUploadFile>();
		// Only non-video pictures with a URL are sent. When none qualify, myFiles stays the empty
		// string instead of a JSON array.
		for (TagPic pic : pics) {
			if (!pic.isVideo()) {
				PublishUploadFile uploadFile = new PublishUploadFile();
				if(pic.getUrl() != null) {
					uploadFile.setFilepath(pic.getUrl());
					uploadFiles.add(uploadFile);
				}
			}
		}
		String myFiles = "";
		if (uploadFiles.size() > 0) {
			myFiles = gson.toJson(uploadFiles);
		}

		
		// The scores sent are read back from each rating bar's progress, which overwrites the
		// values the listeners stored.
		rate.setEnvironment_score(((RatingBar) environmentScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setPrice_score(((RatingBar) priceScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setService_score(((RatingBar) serviceScoreGroup.findViewWithTag("ratingBar")).getProgress());
		
		// Hides the upload progress that upload() showed before the publish request starts.
		loadingDialog.dismiss();
		PublishUtils.publishCritics(context, rate, myFiles, contentEdit.getText().toString(), new PublishUtils.PublishCallback() {
			@Override
			public void success(String response) {
				// On success a publish broadcast is sent and the screen closes. Any exception from
				// either step is swallowed.
				try {
					BroadcastSender.sendPublishRate(context);
					finish();
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onCoupon(String content, String response) {
			}
		});
	}
	
	
}
