/*
 * Shows one gallery item from a Photo passed in the arguments, either as a zoomable image or, when
 * the photo has a video URL, as an embedded player. onCreateView picks the mode in loadMedia.
 * Images go through the handler, which sets the loading state and calls loadImage, and Glide's
 * callbacks post success or error messages back to the same handler to switch between the image,
 * loading and error views. Videos are built by setupVideo and started or paused from
 * setUserVisibleHint as the page becomes visible or hidden. Taps on the image are forwarded to the
 * host if it implements PhotoClickListener.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.model.Photo;
import com.welvivik.cigar.model.Video;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VideoItemHelper;
import com.welvivik.cigar.widget.MediaControllerEx;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pili.pldroid.player.widget.PLVideoView;
import com.yzl.ciger.R;

public class PhotoFragment extends BaseFragment {
	@ViewInject(R.id.imgWrap)
	private ViewGroup imageWrap;
	@ViewInject(R.id.videoWrap)
	private ViewGroup videoWrap;
	@ViewInject(R.id.gallery_item)
	private ImageView galleryImage;
	@ViewInject(R.id.gallery_error)
	private LinearLayout errorView;
	@ViewInject(R.id.gallery_loading)
	private LinearLayout loadingView;

	PLVideoView videoView;

	/**
	 * Message codes for the handler: start loading, show the loaded image, show the error view.
	 */
	public static final int MSG_LOADING = 0x1;
	public static final int MSG_LOAD_SUCCESS = 0x2;
	public static final int MSG_LOAD_ERROR = 0x3;

	private Photo photo;
	/**
	 * The host when it implements PhotoClickListener, otherwise null.
	 */
	private PhotoClickListener listener;
	private PhotoViewAttacher attacher;
	boolean imageShown = false;
	/**
	 * Every image visibility change goes through this main-thread handler, so Glide callbacks and
	 * retries update the views in one place.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOADING:
				try {
					galleryImage.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					loadImage();
				} catch (Exception e) {
					NetworkUtils.log(e.getMessage());
				}
				break;
			case MSG_LOAD_SUCCESS:
				try {
					NetworkUtils.log("LOAD_DATA_SUCCESS:" + photo.getUrl());
					galleryImage.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				} catch (Exception e) {
					NetworkUtils.log(e.getMessage());
				}
				break;
			case MSG_LOAD_ERROR:
				try {
					galleryImage.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					NetworkUtils.log(e.getMessage());
				}
				break;
			}
		}
	};

	/**
	 * Stores the photo in the arguments so it survives fragment re-creation; onCreate reads it
	 * back under the same "photo" key.
	 */
	public static PhotoFragment newInstance(Photo pic) {
		Bundle args = new Bundle();
		args.putSerializable("photo", pic);
		PhotoFragment fragment = new PhotoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both onAttach overloads set the same listener. If the host does not implement the
			// interface, the cast fails, the exception is dropped and taps are not forwarded.
			listener = (PhotoClickListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (PhotoClickListener) context;
		} catch (Exception e) {
		}
	}

	private void loadMedia() {
		// An empty video URL means image mode. The load is posted rather than run, so it happens
		// after onCreateView has returned and getView() is set.
		if (StringUtils.isEmpty(photo.getVideoUrl())) {
			handler.sendEmptyMessage(MSG_LOADING);
		} else {
			setupVideo();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = (Photo) getArguments().getSerializable("photo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			v = inflater.inflate(R.layout.fragment_photo, container, false);
			ViewUtils.inject(this, v);
			loadMedia();
		} catch (Exception e) {
			NetworkUtils.log(e.getMessage());
		}
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			NetworkUtils.log("onDestroy:" + photo.getUrl());
			// Clears the drawing cache and Glide's request for the image view, so the loaded image
			// is not held after the fragment is destroyed.
			galleryImage.destroyDrawingCache();
			com.bumptech.glide.Glide.clear(galleryImage);
		} catch (Exception e) {
			NetworkUtils.log(e.getMessage());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			// Acts only on video items whose player exists; an image item, or a call made before
			// onCreate has set photo, does nothing.
			if (getUserVisibleHint()) {
				if (!StringUtils.isEmpty(photo.getVideoUrl()) && videoView != null) {
					try {
						videoView.start();
					} catch (Exception e) {
						NetworkUtils.log(e.getMessage());
					}
				}
			} else {
				if (!StringUtils.isEmpty(photo.getVideoUrl()) && videoView != null) {
					videoView.pause();
				}
			}
		} catch (Exception e) {
		}
	}

	private void loadImage() {
		imageShown = true;
		imageWrap.setVisibility(View.VISIBLE);
		videoWrap.setVisibility(View.GONE);
		String url = photo.getUrl();
		try {
			// load the full-size image instead of the "s_" thumbnail
			url = url.replace("/s_", "/");
			NetworkUtils.log("getView() :" + getView());
			// If the view is gone by the time the posted message runs, no request is made.
			if (getView() != null) {
				NetworkUtils.log("load gallery img:" + url);
				com.bumptech.glide.Glide.with(getActivity()).load(url)
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target,
									boolean isFirstResource) {
								handler.sendEmptyMessage(MSG_LOAD_ERROR);
								// Returning false lets Glide apply its own handling to the target
								// as well; the message only switches visibility.
								return false;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model,
									Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
								return false;
							}
						}).into(galleryImage);
				try {
					// The attacher adds pinch zoom to the image view and reports taps through
					// OnViewTapListener, which forwards to the host only while the view still
					// exists.
					attacher = new PhotoViewAttacher(galleryImage);
					attacher.setOnViewTapListener(new OnViewTapListener() {
						@Override
						public void onViewTap(View view, float x, float y) {
							try {
								if (getView() != null) {
									if (listener != null) {
										listener.onPhotoClick(photo);
									}
								}
							} catch (Exception e) {
								NetworkUtils.log(e.getMessage());
							}
						}
					});
				} catch (Exception e) {
					NetworkUtils.log(e.getMessage());
				}
			}
		} catch (Exception e) {
			// A failure before the request starts, such as a null URL, shows the error view.
			handler.sendEmptyMessage(MSG_LOAD_ERROR);
		}
	}

	@OnClick(R.id.gallery_error)
	public void onRetryClick(View v) {
		// Retry runs the full loading path again: loading view first, then a new Glide request.
		handler.sendEmptyMessage(MSG_LOADING);
	}

	@OnClick(R.id.gallery_item)
	public void onImageClick(View view) {
		try {
			if (listener != null)
				listener.onPhotoClick(photo);
		} catch (Exception e) {
			NetworkUtils.log(e.getMessage());
		}

	}

	/**
	 * Builds the player item, adds it to videoWrap and only then looks up the PLVideoView by id,
	 * so the item must contain views with the ids video and mediaController.
	 */
	private void setupVideo() {
		videoWrap.setVisibility(View.VISIBLE);
		imageWrap.setVisibility(View.GONE);
		final Activity activity = getActivity();
		Video v = new Video();
		v.setFilepath(photo.getVideoUrl());
		videoWrap.addView(VideoItemHelper.createVideoItem(getActivity(), v, true, true, true, 0, false,
				new MediaControllerEx.FullScreenListener() {
			boolean fullScreen = false;
			MediaControllerEx controller = null;
			@Override
			public void toggleFullScreen() {
				// The controller's current state decides the direction: when not full screen, it
				// switches to landscape and marks full screen; otherwise it returns to portrait
				// and clears the flag.
				try {
					controller = (MediaControllerEx) videoWrap.findViewById(R.id.mediaController);
					fullScreen = controller.isFullScreen();
					if (!fullScreen) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						controller.setIsFullScreen(true);
						controller.refreshFullScreenState();
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						controller.setIsFullScreen(false);
						controller.refreshFullScreenState();
					}

				} catch (Exception e) {
				}
			}
		}));
		videoView = (PLVideoView) videoWrap.findViewById(R.id.video);
	}

	public interface PhotoClickListener {
		void onPhotoClick(Photo photo);
	}
}
