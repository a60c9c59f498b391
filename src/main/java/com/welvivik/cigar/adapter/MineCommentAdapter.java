/*
 * Lists the user's own comments. Each row shows a formatted post time, the comment body with
 * clickable mention spans, and the comment's title. The adapter's backing list and comments are
 * the same instance that was passed in.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivik.cigar.model.MineComment;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.widget.ClickableMovementMethod;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class MineCommentAdapter extends ArrayAdapter<MineComment> {

	private List<MineComment> comments = new ArrayList<MineComment>();
	private Context context;

	public MineCommentAdapter(Context context, ArrayList<MineComment> detail) {
		super(context, 0, detail);
		this.comments = detail;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_comment, null);
		}
		MineComment comment = this.getItem(position);
		TextView date = (TextView) convertView.findViewById(R.id.item_mine_comment_date);
		date.setText(DateTimeUtils.formatTimeString(context, comment.getPosttime()));
		TextView content = (TextView) convertView.findViewById(R.id.item_mine_comment_content);
		content.setText(SpanUtils.buildMentionText(context, comment.getComment_body(), true, content.getTextSize()));
		// Without this movement method, the mention spans built above would not react to taps.
		content.setMovementMethod(ClickableMovementMethod.getInstance());
		TextView arc = (TextView) convertView.findViewById(R.id.item_mine_comment_arc);
		arc.setText(comment.getTitle());
		View divider = convertView.findViewById(R.id.divider);
		// The divider is hidden only under the last row. With 5 comments, position 4 has no
		// divider.
		divider.setVisibility(position==this.comments.size()-1?View.GONE:View.VISIBLE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
}
