/*
 * Shows a rating screen for one cigar: five star bars (shape, block, burn, smell, sweet), a text
 * field, a picture grid and a banner built from the cigar's video and images. onCreate reads the
 * "myRate" and "cigar" extras, fills pics from an existing rate's images, then bindScores sets
 * default scores, wires the bars, locks the form when the cigar already carries a rate, and draws
 * the grid. Publishing uploads pics one at a time through a callback chain, then submitRate reads
 * the bars, turns non-video picture URLs into JSON and posts the rating. The rate object and the
 * pics list are state shared by listeners and callbacks.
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
import com.welvivik.cigar.model.Cigar;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class PublishCigarRateActivity extends BaseActivity{

	private TextView titleText;
	private EditText contentEdit;
	private ViewGroup shapeScoreGroup;
	private ViewGroup blockScoreGroup;
	private ViewGroup burnScoreGroup;
	private ViewGroup smellScoreGroup;
	private ViewGroup sweetScoreGroup;
	private ViewGroup picWrap;
	private TextView publishText;
	/**
	 * Set in the constructor to the activity itself, so the casts to Activity elsewhere hold.
	 */
	private Context context;
	private MyRate rate;
	private Cigar cigar;
	private BannerView bannerView;

	TipDialog loadingDialog;
	/**
	 * Pictures shown in the grid, in upload order; its size is capped by maxPics when adding
	 * picker results.
	 */
	final ArrayList<TagPic> pics = new ArrayList<>();
	/**
	 * Index into pics of the picture being uploaded; onSave resets it to 0 before each publish.
	 */
	private int currentIndex = 0;
	int maxPics = 9;

	public PublishCigarRateActivity(){
		context = this;
	}

	/**
	 * Uploads pics[currentIndex] and, on each result, advances the index and calls itself until
	 * the last one, then submits. With three pictures: 0, 1 and 2 upload in sequence, then
	 * submitRate runs. pics must be non-empty, which onSave checks; the loading dialog stays up
	 * until submitRate dismisses it.
	 */
	private void upload() {
		TagPic pic = pics.get(currentIndex);
		if(pic.isVideo()){
			loadingDialog.showMessage(R.drawable.rotate_loading_white, "正在上传视频", false);
		}else {
			loadingDialog.showMessage(R.drawable.rotate_loading_white, "正在上传图片", false);
		}
		CigarApi3.TypedUploadApi.uploadTypedImage((Activity) context, pic, "contentimg", new CigarApi3.TagPicCallback(){

			@Override
			public void onResult(TagPic pic){
				// upload the pictures one after another, then publish
				if(currentIndex < pics.size() - 1){
					currentIndex++;
					upload();
				}else {
					submitRate();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case 9://选择照片
					// A picked picture is added only while fewer than maxPics are held and no held
					// picture shares its local dir. With maxPics 9, seven held and four new picks,
					// only the first two new ones are added.
					ArrayList<TagPic> selectpics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic");
					if(selectpics != null && selectpics.size() > 0){
						for(TagPic pic : selectpics){
							if(pics.size() < maxPics && !containsPic(pics, pic)){
								pics.add(pic);
							}
						}
						// The grid is redrawn only when the picker returned at least one picture.
						refreshPics();
					}
					break;
				default:
					break;
			}
		}
	}

	@OnClick(R.id.back_title)
	public void onFinish(View v){
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish_cigarrate_new);
		ViewUtils.inject(this);
		rate = (MyRate) getIntent().getSerializableExtra("myRate");
		cigar = (Cigar) getIntent().getSerializableExtra("cigar");
		titleText = (TextView) findViewById(R.id.title_title);
		bannerView = (BannerView) findViewById(R.id.banner_view_id);
		titleText.setText("评分");
		shapeScoreGroup = (ViewGroup) findViewById(R.id.scoreShape);
		blockScoreGroup = (ViewGroup) findViewById(R.id.scoreBlock);
		burnScoreGroup = (ViewGroup) findViewById(R.id.scoreBurn);
		smellScoreGroup = (ViewGroup) findViewById(R.id.scoreSmell);
		sweetScoreGroup = (ViewGroup) findViewById(R.id.scoreSweet);
		contentEdit = (EditText) findViewById(R.id.title);
		picWrap = (ViewGroup) findViewById(R.id.pic_wrap);
		publishText = (TextView) findViewById(R.id.title_edit);
		publishText.setText("发布");
		loadingDialog = new TipDialog((Activity) context);
		// Without a passed rate a new one is tied to the cigar id, so the "cigar" extra must be
		// present here.
		if(rate == null){
			rate = new MyRate();
			rate.setCigar_id(cigar.getId());
		}else {
			// Existing images become TagPics holding only their remote path, with no local dir, so
			// containsPic never matches them.
			ArrayList<ImageDataList> imgdatalist = (ArrayList<ImageDataList>) rate.getImgdatalist();
			if(imgdatalist != null && imgdatalist.size() > 0){
				for(ImageDataList img : imgdatalist){
					TagPic pic = new TagPic();
					pic.setUrl(img.getFilepath());
					pics.add(pic);
				}
			}
		}

		// Runs last because it needs rate, the score groups and the text views already set.
		bindScores();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * When the cigar already has a rate, maxPics drops to 0 so nothing more can be added; the
	 * change listener calls back here so the grid redraws whenever the list changes.
	 */
	private void refreshPics(){
		if(((Cigar)cigar).getMyRate() != null)
			maxPics = 0;
		PublishUtils.showPicGrid(context, picWrap, pics, maxPics, false, new PublishUtils.OnPicsChangedListener(){
			@Override
			public void onChanged(){
				refreshPics();
			}
		});

	}

	@OnClick(R.id.title_edit)
	public void onSave(View v){
		// With pictures the upload chain starts at the first one and submits at its end; otherwise
		// the rating is submitted at once.
		if(pics.size() > 0){
			currentIndex = 0;
			upload();
		}else {
			submitRate();
		}

	}

	/**
	 * A score of 0 counts as unset and becomes 4. Each group finds its label and bar by the tags
	 * "score" and "ratingBar", and the float score is cast to int for the bar, so a 3.5 shows as
	 * progress 3.
	 */
	private void bindScores(){
		loadBanner();
		if(rate.getScoreBlock() == 0)
			rate.setScoreBlock(4);

		if(rate.getScoreBurn() == 0)
			rate.setScoreBurn(4);

		if(rate.getScoreShape() == 0)
			rate.setScoreShape(4);

		if(rate.getScoreSmell() == 0)
			rate.setScoreSmell(4);

		if(rate.getScoreSweet() == 0)
			rate.setScoreSweet(4);

		final TextView blockText = (TextView) blockScoreGroup.findViewWithTag("score");
		final RatingBar blockBar = (RatingBar) blockScoreGroup.findViewWithTag("ratingBar");
		blockText.setText(rate.getScoreBlock() + "分");
		blockBar.setProgress((int) rate.getScoreBlock());
		blockBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
				// Only changes made by the user update rate and the label, so the setProgress
				// calls above do not feed back into rate.
				if(fromUser){
					try{
						rate.setScoreBlock(rating);
						blockText.setText(rating + "分");
					}catch (Exception ignored){
					}
				}
			}
		});

		final TextView burnText = (TextView) burnScoreGroup.findViewWithTag("score");
		final RatingBar burnBar = (RatingBar) burnScoreGroup.findViewWithTag("ratingBar");
		burnText.setText(rate.getScoreBurn() + "分");
		burnBar.setProgress((int) rate.getScoreBurn());
		burnBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
				if(fromUser){
					try{
						rate.setScoreBurn(rating);
						burnText.setText(rating + "分");
					}catch (Exception ignored){
					}
				}
			}
		});

		final TextView shapeText = (TextView) shapeScoreGroup.findViewWithTag("score");
		final RatingBar shapeBar = (RatingBar) shapeScoreGroup.findViewWithTag("ratingBar");
		shapeText.setText(rate.getScoreShape() + "分");
		shapeBar.setProgress((int) rate.getScoreShape());
		shapeBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
				if(fromUser){
					try{
						rate.setScoreShape(rating);
						shapeText.setText(rating + "分");
					}catch (Exception ignored){
					}
				}
			}
		});

		final TextView smellText = (TextView) smellScoreGroup.findViewWithTag("score");
		final RatingBar smellBar = (RatingBar) smellScoreGroup.findViewWithTag("ratingBar");
		smellText.setText(rate.getScoreSmell() + "分");
		smellBar.setProgress((int) rate.getScoreSmell());
		smellBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
				if(fromUser){
					try{
						rate.setScoreSmell(rating);
						smellText.setText(rating + "分");
					}catch (Exception ignored){
					}
				}
			}
		});

		final TextView sweetText = (TextView) sweetScoreGroup.findViewWithTag("score");
		final RatingBar sweetBar = (RatingBar) sweetScoreGroup.findViewWithTag("ratingBar");
		sweetText.setText(rate.getScoreSweet() + "分");
		sweetBar.setProgress((int) rate.getScoreSweet());
		sweetBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
				if(fromUser){
					try{
						rate.setScoreSweet(rating);
						sweetText.setText(rating + "分");
					}catch (Exception ignored){
					}
				}
			}
		});

		// When the cigar already carries a rate, the form becomes read-only: text disabled,
		// publish button hidden, every bar an indicator.
		if(((Cigar)cigar).getMyRate() != null){
			contentEdit.setEnabled(false);
			contentEdit.setHint("");
			publishText.setVisibility(View.GONE);
			sweetBar.setIsIndicator(true);
			smellBar.setIsIndicator(true);
			shapeBar.setIsIndicator(true);
			burnBar.setIsIndicator(true);
			blockBar.setIsIndicator(true);
		}else{
			publishText.setVisibility(View.VISIBLE);
		}

		// Saved text is put back only when non-empty, so the hint stays for new rates.
		if(!StringUtils.isEmpty(rate.getContent_body())){
			contentEdit.setText(rate.getContent_body());
		}

		refreshPics();
	}

	/**
	 * The video, when present, comes first with the cigar's litpic as its picture, followed by one
	 * banner per image path. With no entries, or on any exception, the banner is hidden.
	 */
	private void loadBanner(){
		BannerView bannerView = (BannerView) findViewById(R.id.banner_view_id);
		try{
			ArrayList<Square.Banner> banners = new ArrayList<>();
			if(cigar.getVideo() != null){
				Square.Banner banner = new Square.Banner();
				banner.setVideourl(cigar.getVideo().getFilepath());
				if(!StringUtils.isEmpty(cigar.getLitpic()))
					banner.setPicurl(cigar.getLitpic());
				banners.add(banner);
			}
			if(cigar.getImglist() != null){
				for(String path : cigar.getImglist()){
					Square.Banner banner = new Square.Banner();
					banner.setPicurl(path);
					banners.add(banner);
				}
			}
			if(banners.size() > 0){
				bannerView.setVisibility(View.VISIBLE);
				bannerView.setImageResources(banners);
			}else{
				bannerView.setVisibility(View.GONE);
			}
		}catch (Exception e){
			NetworkUtils.logError(e.getMessage());
			bannerView.setVisibility(View.GONE);
		}
	}

	private void submitRate(){
		List<PublishUploadFile> content_imgs = new ArrayList<>();
		// Only non-video pictures with a URL are sent; videos and URL-less pictures are dropped.
		for(TagPic p : pics){
			if(!p.isVideo()){
				PublishUploadFile file = new PublishUploadFile();
				if(p.getUrl() != null){
					file.setFilepath(p.getUrl());
					content_imgs.add(file);
				}
			}
		}
		// Stays an empty string when there are no images, so no empty JSON array is sent.
		String content_imgs_string = "";
		if(content_imgs.size() > 0)
			content_imgs_string = gson.toJson(content_imgs);

		// Scores are read again from the bars' integer progress, replacing the float values the
		// listeners stored.
		rate.setScoreBlock(((RatingBar) blockScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setScoreBurn(((RatingBar) burnScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setScoreShape(((RatingBar) shapeScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setScoreSmell(((RatingBar) smellScoreGroup.findViewWithTag("ratingBar")).getProgress());
		rate.setScoreSweet(((RatingBar) sweetScoreGroup.findViewWithTag("ratingBar")).getProgress());


		// Closes the upload message opened by upload before publishing starts.
		loadingDialog.dismiss();
		// The text is read at submit time. On success a publish broadcast goes out and the screen
		// closes; the coupon callback does nothing here.
		PublishUtils.publishCritics(context, rate, content_imgs_string, contentEdit.getText().toString(), new PublishUtils.PublishCallback(){
			@Override
			public void success(String errormsg){
				try{
					BroadcastSender.sendPublishRate(context);
					finish();
				}catch (Exception ignored){
				}
			}

			@Override
			public void onCoupon(String coupon, String errormsg){

			}


		});
	}


	/**
	 * Compares by local dir only; pictures whose local dir is null never match, so they are never
	 * treated as duplicates.
	 */
	private boolean containsPic(ArrayList<TagPic> pics, TagPic pic){
		for(TagPic p : pics){
			if(p.getLocalDir() != null && p.getLocalDir().equals(pic.getLocalDir())){
				return true;
			}
		}
		return false;
	}
}
