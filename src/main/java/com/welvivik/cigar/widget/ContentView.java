/*
 * Builds a vertical stack of text and image views from an Article, Auction or Bar. Every
 * setContent or fillArticle call first removes all child views and clears the photos list. Each
 * photo view adds its URL to photos in the order it is created, and tapping one opens
 * GalleryActivity with the whole list and that photo's index. Images span the screen width, and
 * their height comes from a width/height ratio. The context is cast to Activity throughout, so the
 * view must be created with an Activity.
 */
package com.welvivik.cigar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Auction;
import com.welvivik.cigar.model.Bar;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.PicTxt;
import com.welvivik.cigar.ui.GalleryActivity;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.yzl.ciger.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentView extends LinearLayout {

	private static final int TEXT_SIZE = 14;

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Gallery list of the photo views currently shown, in display order; cleared together with the
	 * child views so click indexes line up with the views on screen.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	private LayoutParams textParams;
	private LayoutParams pictureParams;
	private LayoutParams spacerParams;

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Linear search by URL equality that returns the index of the first match. Duplicate URLs
	 * therefore map to their first occurrence, and an unknown URL or a null list gives 0.
	 */
	private int indexOfPhoto(String url) {
		if (photos != null) {
			for (Photo p : photos) {
				if (p.getUrl().equals(url)) {
					return photos.indexOf(p);
				}
			}
		}
		return 0;
	}

	/**
	 * Passes true, so photos get 5px vertical margins and tagged images get a 10px top margin.
	 */
	public void setContent(Article article) {
		fillArticle(article, true);
	}

	/**
	 * 拍卖详情
	 */
	public void setContent(Auction auction) {
		removeAllViews();
		photos.clear();
		if (!TextUtils.isEmpty(auction.getContent_body())) {
			addView(createTextView(auction.getContent_body(), true));
		}
		// Each image entry becomes a tagged-image frame with a 10px top margin, placed after the
		// body text.
		List<ImageDataList> prods = auction.getImgdatalist();
		if (prods != null) {
			for (int i = 0; i < prods.size(); i++) {
				ImageDataList prod = prods.get(i);
				addView(createTaggedImage(prod));
			}
		}
	}

	/**
	 * A true `left` gives 12dp side margins, false gives none; both get 5dp top and bottom. The
	 * text goes through SpanUtils.buildMentionText, and ClickableMovementMethod lets its spans
	 * take taps. textParams is created once and then reused for every text view.
	 */
	private TextView createTextView(String html, boolean left) {
		if (textParams == null) {
			textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		TextView textView = new TextView(context);
		int margin = left ? DisplayUtils.dpToPx((Activity) context, 12) : 0;
		int vMargin = DisplayUtils.dpToPx((Activity) context, 5);
		textParams.setMargins(margin, vMargin, margin, vMargin);
		textView.setLayoutParams(textParams);
		textView.setLineSpacing(6.0f, 1.2f);
		textView.setTextSize(TEXT_SIZE);
		textView.setText(SpanUtils.buildMentionText(context, html, true,
				textView.getTextSize()));
		textView.setMovementMethod(ClickableMovementMethod.getInstance());
		return textView;
	}

	public ContentView(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Lays out the Bar's picture-text pieces in order. Text pieces get no side margin. Images get
	 * 3dp vertical margins and, when a title is present, a centered caption below them.
	 */
	public void setContent(Bar bar) {
		removeAllViews();
		photos.clear();
		for (PicTxt pt : bar.getPictxts()) {
			if (pt.getType().equals("text")) {
				addView(createTextView(pt.getCon(), false));
			} else {
				// A ratio of 0 marks unknown dimensions and sends the image through the
				// natural-size load path. Example: w=800, h=400 gives 2.0, so on a 1080px screen
				// the view is 1080x540.
				float rate = 0;
				if (pt.getW() != 0 && pt.getH() != 0) {
					rate = (float) pt.getW() / (float) pt.getH();
				}
				addView(createPhotoViewWithMargin(
						pt.getCon(),
						rate,
						DisplayUtils
								.dpToPx((Activity) context,3)));
				if (!StringUtils.isEmpty(pt.getTitle())) {
					addView(createTitleView(pt.getTitle()));
				}
			}
		}
	}

	/**
	 * Like createTextView, but always uses 12dp side margins, centers the text and builds its own
	 * LayoutParams.
	 */
	private TextView createTitleView(String html) {
		if (textParams == null) {
			textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		TextView textView = new TextView(context);
		int margin =  DisplayUtils.dpToPx((Activity) context, 12);
		int vMargin = DisplayUtils.dpToPx((Activity) context, 5);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(margin, vMargin, margin, vMargin);
		textView.setLayoutParams(titleParams);
		textView.setGravity(Gravity.CENTER);
		textView.setLineSpacing(6.0f, 1.2f);
		textView.setTextSize(TEXT_SIZE);
		textView.setText(SpanUtils.buildMentionText(context, html, true,
				textView.getTextSize()));
		textView.setMovementMethod(ClickableMovementMethod.getInstance());
		return textView;
	}

	public void setImageSize(ImageView image, float ratio) {
		setImageSizeWithMargin(image, ratio, 10);
	}

	/**
	 * Width is the full screen width. A ratio of 0 leaves the height as WRAP_CONTENT; otherwise
	 * height = width / ratio, so 1080px at ratio 1.5 gives 720px. The margin is applied as raw
	 * pixels, top and bottom only.
	 */
	public void setImageSizeWithMargin(ImageView image, float ratio, int margn) {
		float width = DisplayUtils.getScreenWidth((Activity) context);
		LinearLayout.LayoutParams params;
		if (ratio == 0) {
			params = new LinearLayout.LayoutParams((int) width,
					LayoutParams.WRAP_CONTENT);
		} else {
			params = new LinearLayout.LayoutParams((int) width,
					(int) (width * (1 / ratio)));
		}
		params.setMargins(0, margn, 0, margn);
		image.setLayoutParams(params);
	}

	private ImageView createPhotoView(final String url, float ratio) {
		return createPhotoViewWithMargin(url, ratio, 5);
	}

	/**
	 * Registers the URL in photos before building the view, so gallery order follows creation
	 * order.
	 */
	private ImageView createPhotoViewWithMargin(final String url, float ratio,
			final int margn) {
		Photo photo = new Photo();
		photo.setUrl(url);
		photos.add(photo);
		final ImageView photoView = new ImageView(this.context);

		setImageSizeWithMargin(photoView, ratio, margn);
		photoView.setBackgroundColor(context.getResources().getColor(
				R.color.color_fafafa));
		// With a known ratio the view already has a fixed box, so Glide center-crops into it and
		// shows a placeholder while loading.
		if (ratio != 0f) {
			Glide.with(context).load(url)
					.placeholder(R.drawable.ic_loading_default_big)
					.priority(Priority.HIGH).centerCrop().crossFade().into(photoView);
		} else {
			// With unknown dimensions the image is loaded as a Bitmap at original size (Glide 3
			// treats Integer.MIN_VALUE as SIZE_ORIGINAL). The view is then resized from the real
			// pixels.
			Glide.with(context).load(url)
					.asBitmap()
					.listener(new RequestListener<String, Bitmap>() {

						@Override
						public boolean onResourceReady(Bitmap resource, String model,
								Target<Bitmap> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							// Example: a 600x900 bitmap gives ratio about 0.667, so on a 1080px
							// screen the view becomes about 1620px tall.
							float w = resource.getWidth();
							float h = resource.getHeight();
							setImageSizeWithMargin(photoView, w / h, margn);
							// Returning false lets Glide still set the bitmap into the view after
							// the resize.
							return false;
						}

						@Override
						public boolean onException(Exception e,
								String model, Target<Bitmap> target,
								boolean isFirstResource) {
							// Returning false leaves failure handling to Glide's default
							// behaviour.
							return false;
						}

					}).override(Integer.MIN_VALUE, Integer.MIN_VALUE)

					.into(photoView);
		}

		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GalleryActivity.class);
				// ArrayList is Serializable, so the whole current list travels in the Intent
				// together with this photo's position.
				intent.putExtra("photoList", (Serializable) photos);
				intent.putExtra("current", indexOfPhoto(url));
				context.startActivity(intent);
			}
		});

		return photoView;
	}

	private RelativeLayout createTaggedImage(final ImageDataList prod) {
		return createTaggedImageWithMargin(prod, 10);
	}

	/**
	 * Inflates item_pic_with_tags and sizes the frame to screen width by width/rate. rate defaults
	 * to 1, giving a square when either dimension is 0: 1080px wide gives 1080x1080. Because rate
	 * is never 0, the inner photo always takes the center-crop path.
	 */
	private RelativeLayout createTaggedImageWithMargin(final ImageDataList prod,
			int margin) {
		RelativeLayout frame = (RelativeLayout) inflater.inflate(
				R.layout.item_pic_with_tags, null);

		float width = DisplayUtils.getScreenWidth((Activity) context);
		float rate = 1;
		if (prod.getImgwidth() != 0 && prod.getImgheight() != 0) {
			rate = (float) prod.getImgwidth() / (float) prod.getImgheight();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) width, (int) (width * (1 / rate)));
		params.setMargins(0, margin, 0, 0);
		frame.setLayoutParams(params);
		ImageView photoView = createPhotoView(prod.getFilepath(), rate);
		frame.addView(photoView);

		return frame;
	}

	/**
	 * conformat 2 means ordered picture-text pieces; any other value renders the body HTML
	 * followed by the image list. midBtmSpacer picks 5px photo margins and 10px tagged-image
	 * margins when true, and 0 margins when false. A null article leaves the view empty.
	 */
	public void fillArticle(Article article, boolean midBtmSpacer) {
		removeAllViews();
		photos.clear();
		if (article == null)
			return;
		if (article.getConformat() == 2) {
			for (PicTxt pt : article.getPictxts()) {
				// Only the exact type "text" is treated as text; every other type is loaded as an
				// image, with con as its URL.
				if (pt.getType().equals("text")) {
					addView(createTextView(pt.getCon(), true));
				} else {
					float rate = 0;
					if (pt.getW() != 0 && pt.getH() != 0) {
						rate = (float) pt.getW() / (float) pt.getH();
					}
					if (midBtmSpacer) {
						addView(createPhotoView(pt.getCon(), rate));
					} else {
						addView(createPhotoViewWithMargin(pt.getCon(), rate, 0));
					}

				}
			}
		} else {
			String html = article.getContent_body();
			if (!TextUtils.isEmpty(html)) {
				addView(createTextView(html, true));
			}
			List<ImageDataList> prods = article.getImgdatalist();
			if (prods != null) {
				for (int i = 0; i < prods.size(); i++) {
					ImageDataList prod = prods.get(i);
					if (midBtmSpacer) {
						addView(createTaggedImage(prod));
					} else {
						addView(createTaggedImageWithMargin(prod, 0));
					}
				}
			}
		}
	}

}
