/*
 * Shows a list of comments and scrolls to the one whose id arrives in the "id" intent extra.
 * iniView reads that id and binds the layout's views. iniAdapter hands the id to CommentAdapter,
 * so iniView has to have set it first. addListAll appends each parsed page and removes duplicates.
 * A successful parse then triggers the deferred scroll to the matching comment.
 */
package com.welvivik.cigar.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.CommentAdapter;
import com.welvivik.cigar.list.BaseListActivity;
import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.LoadableContainer;
import com.welvivik.cigar.widget.XlistView.XListView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.keyboard.EmoticonsKeyBoardBar;
import com.keyboard.view.EmoticonsEditText;
import com.yzl.ciger.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class MsgCommentListActivity extends BaseListActivity {
	private ViewGroup contentWrap;
	private ViewGroup headerView;
	private String inputText = "";
	private View emptyView;
	private View footerView;
	private int targetCommentId;
	private int replyCommentId;
	private int replyUserId;
	private String replyUserName;
	private EmoticonsEditText inputEditText;
	private EmoticonsKeyBoardBar keyboardBar;
	private TipDialog loadingDialog;

	@Override
	public void addListAll(JSONArray array) {
		try {
			// Exceptions from parsing or deduplication are logged and swallowed. Comments already
			// added stay in dataList.
			dataList.addAll(Comment.getCommentListFromJSONObject(gson, array));
			// Deduplication runs over the whole accumulated list, not just the new page, so a
			// comment delivered twice is shown once.
			SpanUtils.removeDuplicateComments((ArrayList) dataList);
		} catch (Exception e) {
			Log.e("MsgCommentListActivity", "Failed to add comments to list", e);
		}
	}

	@Override
	public void afterIniPage() {
	}

	@Override
	public void afterIniView() {
	}

	@Override
	public void iniAdapter() {
		// The target id is 0 when the intent carried no "id" extra.
		adapter = new CommentAdapter(activity, (ArrayList) dataList, targetCommentId);
	}

	@Override
	public void iniView() {
		loadingDialog = new TipDialog(activity);

		// Defaults to 0 when the extra is missing, and scrollToComment then only scrolls if some
		// comment has id 0.
		targetCommentId = getIntent().getIntExtra("id", 0);

		setContentView(R.layout.activity_msg_comment_list);
		loadableContainer = (LoadableContainer) findViewById(R.id.loadableContainer);
		titleView = (TextView) findViewById(R.id.title_title);
		listView = (XListView) findViewById(R.id.list);
		LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MsgCommentListActivity.this.finish();
			}
		});
	}

	@Override
	public void onParseJsonData(Boolean success) {
		if (success) {
			scrollToComment();
		}
	}

	protected void scrollToComment() {
		try {
			// A zero delay still defers the search to a later pass of the current thread's looper,
			// after this callback returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Comment focusComment = null;
					// A linear scan that stops at the first comment with the target id. If nothing
					// matches, the list position is left unchanged.
					for (Object item : (ArrayList) dataList) {
						Comment comment = (Comment) item;
						if (comment.getId() == targetCommentId) {
							focusComment = comment;
							break;
						}
					}
					if (focusComment != null) {
						listView.setSelection(adapter.getPosition(focusComment));
					}
				}
			}, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void addToList(Object object) {

	}
}
