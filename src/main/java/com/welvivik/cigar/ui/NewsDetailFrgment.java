/*
 * Shows an article as a list header, covering title, author, time, read and comment counts and
 * body, above its comment list, with a reply box and a share button. createWithTag stores the
 * article id and optional target comment tag in the arguments, and initHeaderContent reads them
 * back. setupViews builds the detail URL and initHeaderLayout the comment-list URL template.
 * handleJson turns the detail response into article and signals statusHandler, after which
 * createHeaderView builds the header from that article. parseItems appends deduplicated comments,
 * and both onDataLoaded and onEmpty trigger a one-time scroll to the tagged comment.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseHeaderListFrgment;
import com.welvivik.cigar.list.BaseListFragment;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.ShareDialog;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.widget.ContentView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFrgment extends BaseHeaderListFrgment {
	private int articleId;
	private Article article;
	private String tag;

	/**
	 * This dereferences article, so handleJson must have loaded it first. A comment posted through
	 * the box is appended to the end of dataList and hides the empty and error views.
	 */
	private void bindCommentInput() {
		ViewGroup contentWrap = (ViewGroup) rootView.findViewById(R.id.content_wrap);
		ReplyUtils.attachDefaultReplyBox(activity, contentWrap, article.getId(), new ReplyUtils.ReplyCallback() {
			@Override
			public void onCommentAdded(Comment comment) {
				try {
					dataList.add(comment);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void scrollToTargetComment() {
		// Runs on the current looper 100 ms later. Both onEmpty and onDataLoaded can reach it, but
		// tag gates the actual scroll.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tag != null && listView != null) {
					try {
						int targetCommentId = Integer.valueOf(tag);
						int pos;
						// -1 means jump to the start of the comments. That is row 2 when comments
						// exist, the same offset findCommentPosition adds, otherwise the last row.
						if (targetCommentId == -1) {
							if (dataList.size() == 0) {
								pos = listView.getCount() - 1;
							} else {
								pos = 2;
							}
							listView.setSelection(pos);
						} else {
							listView.setSelection(findCommentPosition(targetCommentId));
						}
					} catch (Exception ex) {
						// ignore
					}
					// Clearing tag limits the scroll to once per tag, even if the parse failed and
					// was ignored.
					tag = null;
				}
			}
		}, 100);
	}

	@Override
	public void onEmpty() {
		scrollToTargetComment();
	}

	@Override
	public void onDataLoaded() {
		scrollToTargetComment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void setupViews() {
		// Detail URL for this article. The token is appended only for a logged-in user.
		url2 = "http://server.example/app/content.php?action=conview&ver=android_2.8";
		url2 = url2 + "&cid=" + String.valueOf(articleId);
		if (app.isLogin()) {
			url2 = url2 + "&token=" + app.getAccessTokenManager().getToken();
		}
	}

	@Override
	public void initHeaderLayout() {
		// Kept as a format template with two %s slots, first the token and then the page.
		url = "http://server.example/app/content.php?action=commentlist&ver=android_2.8&cid=" + String.valueOf(articleId)
				+ "&token=%s&page=%s";
		bindCommentInput();
		configList();
	}

	@Override
	public void createHeaderView() {
		// Without a loaded article, no header is built and contentView keeps its previous value.
		if (article == null) return;
		contentView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_news_detail_header, null);
		emptyView = (ViewGroup) contentView.findViewById(R.id.listemptyview);
		errorView = (ViewGroup) contentView.findViewById(R.id.listerrorview);
		TextView txtTitle = (TextView) contentView.findViewById(R.id.title);
		txtTitle.setText(article.getTitle());
		TextView userNameTextView = (TextView) contentView.findViewById(R.id.user_name);
		userNameTextView.setText(article.getNickname());
		TextView publishTimeTextView = (TextView) contentView.findViewById(R.id.date);
		publishTimeTextView.setText(DateTimeUtils.formatTimestamp(activity, article.getPosttime()));
		// Counts are filled in only when positive. At zero, the views keep whatever their layout
		// sets.
		if (article.getHits() > 0) {
			TextView browsedTimeTextView = (TextView) contentView.findViewById(R.id.comment);
			browsedTimeTextView.setText("阅读" + String.valueOf(article.getHits()));
		}
		if (article.getReptimes() > 0) {
			TextView commentTimeTextView = (TextView) contentView.findViewById(R.id.commentTotal);
			commentTimeTextView.setText("评论" + String.valueOf(article.getReptimes()));
		}
		ContentView view = (ContentView) contentView.findViewById(R.id.detail_content);
		final WebView webView = (WebView) contentView.findViewById(R.id.html_text);
		// An empty html field falls back to the native ContentView. Otherwise the WebView loads
		// the HTML against an about:blank base, stays INVISIBLE (keeping its layout space) and is
		// shown after 500 ms.
		if (StringUtils.isEmpty(article.getHtml())) {
			view.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			view.setContent(article);
		} else {
			view.setVisibility(View.GONE);
			webView.setVisibility(View.INVISIBLE);
			webView.loadDataWithBaseURL("about:blank", article.getHtml(), "text/html", "utf-8", null);
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
		ImageView avatar = (ImageView) contentView.findViewById(R.id.user_avatar);
		com.bumptech.glide.Glide.with(activity).load(article.getAvatar()).crossFade().into(avatar);
		contentView.findViewById(R.id.user_avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openMemberPosts(activity, article.getUid(), article.getNickname());
			}
		});
		contentView.findViewById(R.id.user_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openMemberPosts(activity, article.getUid(), article.getNickname());
			}
		});
	}

	@Override
	public void configList() {
		LinearLayout backBtn = (LinearLayout) rootView.findViewById(R.id.title_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		((TextView) rootView.findViewById(R.id.title_detail)).setText("资讯详情");
		LinearLayout titleRight = (LinearLayout) rootView.findViewById(R.id.title_right);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (article != null) {
					ShareDialog.showObjectDialog(activity, article);
				}
			}
		});
	}

	public static BaseListFragment newInstance(int id) {
		return createWithTag(id, null);
	}

	@Override
	public void initHeaderContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
		this.tag = getArguments().getString("tag");
		this.articleId = getArguments().getInt("id");
	}

	@Override
	public void createAdapter() {
		// Integer.valueOf throws on a tag that is not numeric. NewsDetailActivity only ever passes
		// null or a decimal id.
		int targetCommentId = tag == null ? 0 : Integer.valueOf(tag);
		adapter = new CommentAdapter(activity, (List) dataList, new ReplyUtils.ReplyCallback() {
			@Override
			public void onCommentAdded(Comment comment) {
				try {
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			@Override
			public void onCancel() {

			}
		}, targetCommentId);
	}

	public static BaseListFragment createWithTag(int articleId, String tag) {
		// The arguments bundle returned by createFragment receives the tag, which may be null, and
		// the id.
		BaseListFragment fragment = BaseListFragment.createFragment("", R.drawable.ic_none_default,
				R.string.empty_default,
				false, R.layout.view_empty,
				false,
				NewsDetailFrgment.class);
		fragment.getArguments().putString("tag", tag);
		fragment.getArguments().putInt("id", articleId);

		return fragment;
	}

	@Override
	public void handleJson(JSONObject json) {
		try {
			// The status check ignores case. A missing "status" key throws JSONException and takes
			// the failure path.
			if ("success".equalsIgnoreCase(json.getString("status"))) {
				JSONObject result = json.optJSONObject("data");
				article = Article.getArticleFromJsonObject(gson, result);
				testData = article;

				// statusHandler gets 3 after a successful parse and 2 for a non-success status or
				// a JSON error.
				statusHandler.sendEmptyMessage(3);
			} else {
				statusHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			statusHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void parseItems(JSONArray array) {
		try {
			dataList.addAll(Comment.getCommentListFromJSONObject(gson, array));
			SpanUtils.removeDuplicateComments((ArrayList) dataList);
		} catch (Exception e) {
		}
	}

	@Override
	public void addItem(Object object) { }

	/**
	 * Maps a comment id to a list row by offsetting its dataList index by 2. For example, a
	 * comment at index 3 maps to row 5. With no match the row is 2, and with no comments it is the
	 * list's last row. indexOf returns the first element equal to the match.
	 */
	int findCommentPosition(int commentId) {
		int pos = 0;
		if (dataList.size() == 0) {
			pos = listView.getCount() - 1;
		} else {
			pos = 2;
		}
		if (dataList != null && dataList.size() > 0) {
			for (Object item : (ArrayList) dataList) {
				Comment comment = (Comment) item;
				if (comment.getId() == commentId) {
					pos = dataList.indexOf(comment) + 2;
					break;
				}
			}
		}

		return pos;
	}
}
