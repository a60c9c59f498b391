/*
 * Renders a list of comments in a RecyclerView, followed by one trailing footer row that hosts
 * views the caller supplies. onCreateViewHolder looks up each row's child views once and caches
 * them in ItemViewHolder. onBindViewHolder then fills them from the Comment at that position:
 * author, level badge, mention-styled text, optional score, time, up to nine images, inline
 * replies and a like toggle. Reply dialogs append the new reply to the comment's reply list,
 * rebind every row and then forward the reply to the optional ReplyCallback. Footer views are held
 * in a list and attached to the footer container whenever the footer row binds.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.Comment;
import com.welvivik.cigar.model.ImageDataList;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.ReplyUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.ExpandGridView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 through size-1 are comment rows (type 0), and the single last position is the footer
 * (type 1).
 */
public class ListCommentFixedAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private static final int TYPE_FOOTER = 1;
  private static final int TYPE_ITEM = 0;
  /**
   * Lets the anonymous listeners inside onBindViewHolder reach the adapter to call
   * notifyDataSetChanged.
   */
  private ListCommentFixedAdapter adapter = this;
  /**
   * The list passed to a constructor is kept by reference, so changes the caller makes show up
   * after the caller notifies the adapter.
   */
  private List<Comment> comments = new ArrayList<>();
  private Context context;
  private List<View> footerViews = new ArrayList<>();
  /**
   * Layout inflated for each comment row. It must contain every id looked up in
   * onCreateViewHolder.
   */
  private int layoutRes = R.layout.item_comment;
  private int mode;
  private OnCommentItemClickListener onItemClickListener;
  private ReplyUtils.ReplyCallback replyListener;
  /**
   * When true, each inline reply line gets its formatted post time appended after the body.
   */
  private boolean showTime = false;
  
  public ListCommentFixedAdapter(Context context, List<Comment> comments)
  {
    this.comments = comments;
    this.context = context;
  }
  
  public ListCommentFixedAdapter(Context context, List<Comment> comments, int mode)
  {
    this.comments = comments;
    this.context = context;
    this.mode = mode;
  }
  
  public ListCommentFixedAdapter(Context context, List<Comment> comments, ReplyUtils.ReplyCallback replyListener)
  {
    this.comments = comments;
    this.replyListener = replyListener;
    this.context = context;
  }
  
  public ListCommentFixedAdapter(Context context, List<Comment> comments, boolean showTime, ReplyUtils.ReplyCallback replyListener)
  {
    this.comments = comments;
    this.context = context;
    this.replyListener = replyListener;
    this.showTime = showTime;
  }
  
  @Override
  public int getItemCount()
  {
    // one extra row for the footer
    return this.comments.size() + 1;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == 0)
    {
      // Inflated with a null root, so layout params from the row layout's root are not applied by
      // a parent here.
      View view = View.inflate(parent.getContext(), this.layoutRes, null);
      ItemViewHolder holder = new ItemViewHolder(view);
      holder.container = ((ViewGroup)view);
      holder.wrap = view.findViewById(R.id.wrap);
      holder.time = ((TextView)view.findViewById(R.id.time));
      holder.replyButton = view.findViewById(R.id.reply);
      holder.ownerBadge = view.findViewById(R.id.vowner);
      holder.content = ((FixTouchConsumeTextView)view.findViewById(R.id.content));
      holder.nickname = ((TextView)view.findViewById(R.id.name));
      holder.avatar = ((CircleImageView)view.findViewById(R.id.avatar));
      holder.vFlagWrap = ((ViewGroup)view.findViewById(R.id.v_flag_wrap));
      holder.subWrap = ((ViewGroup)view.findViewById(R.id.subwrap));
      holder.moreText = ((TextView)view.findViewById(R.id.more));
      holder.picGrid = ((ExpandGridView)view.findViewById(R.id.item_gridview));
      holder.scoreWrap = ((ViewGroup)view.findViewById(R.id.scoreWrap));
      holder.likeButton = ((ViewGroup)view.findViewById(R.id.like_btn));
      holder.likeIcon = ((ImageView)view.findViewById(R.id.like_ic));
      holder.likeText = ((TextView)view.findViewById(R.id.like_txt));
      return holder;
    }
    if (viewType == 1) {
      // Each footer holder gets a fresh, empty RelativeLayout, and the footer views are added into
      // it at bind time.
      return new FooterViewHolder(new RelativeLayout(this.context));
    }
    // getItemViewType only returns 0 or 1, so this adapter does not reach this return.
    return null;
  }
  
  public void setOnItemClickListener(OnCommentItemClickListener onItemClickListener)
  {
    this.onItemClickListener = onItemClickListener;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    if ((viewHolder instanceof ItemViewHolder))
    {
      final ItemViewHolder holder = (ItemViewHolder)viewHolder;
      final Comment comment = this.comments.get(position);
      Relation userData = comment.getUserData();
      // The level badge area is shown and filled only when the comment carries user data.
      if (userData != null) {
        holder.vFlagWrap.setVisibility(View.VISIBLE);
        VipHelper.showUserLevel(this.context, userData, holder.vFlagWrap);
      } else {
        holder.vFlagWrap.setVisibility(View.GONE);
      }
      // An empty body hides the text view entirely instead of showing a blank line.
      if (StringUtils.isEmpty(comment.getComment_body()))
      {
        holder.content.setVisibility(View.GONE);
      }
      else
      {
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(SpanUtils.buildMentionText(this.context, comment.getComment_body(), false, holder.content.getTextSize()));
        holder.content.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
      }
      holder.nickname.setText(comment.getNickname());
      holder.nickname.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ActivityNavigator.openMemberPosts(ListCommentFixedAdapter.this.context, comment.getUid(), comment.getNickname());
        }
      });
      holder.avatar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ActivityNavigator.openMemberPosts(ListCommentFixedAdapter.this.context, comment.getUid(), comment.getNickname());
        }
      });
      // The bar's max is 50 and its progress is the score times 10, truncated; for example, a
      // score of 4.5 gives progress 45 of 50 and the label "4.5分". A score of zero or less hides
      // the block.
      if (comment.getScoreTotal() > 0.0F)
      {
        holder.scoreWrap.setVisibility(View.VISIBLE);
        ((RatingBar)holder.scoreWrap.findViewWithTag("ratingBar")).setMax(50);
        ((RatingBar)holder.scoreWrap.findViewWithTag("ratingBar")).setProgress((int)(comment.getScoreTotal() * 10.0F));
        ((TextView)holder.scoreWrap.findViewWithTag("score")).setText(comment.getScoreTotal() + "分");
      }
      else
      {
        holder.scoreWrap.setVisibility(View.GONE);
      }
      holder.time.setText(DateTimeUtils.formatTimestamp(this.context, comment.getPosttime()));
      // If loading the avatar URL fails, the default avatar drawable is shown instead.
      com.bumptech.glide.Glide.with(this.context).load(comment.getAvatar()).centerCrop().error(R.drawable.ic_user_avatar).crossFade().into(holder.avatar);
      // The click passes a null view and the position captured when this row was bound.
      holder.wrap.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (ListCommentFixedAdapter.this.onItemClickListener != null) {
            ListCommentFixedAdapter.this.onItemClickListener.onItemClick(null, position);
          }
        }
      });
      // The owner badge appears when the comment's con_uid equals its own uid.
      if (comment.getCon_uid() == comment.getUid()) {
        holder.ownerBadge.setVisibility(View.VISIBLE);
      } else {
        holder.ownerBadge.setVisibility(View.GONE);
      }
      // The link appears only when reptimes is above 4; for example, 5 shows "更多5条回复..." and opens
      // the detail screen with the key "cid-id".
      if (comment.getReptimes() > 4)
      {
        holder.moreText.setVisibility(View.VISIBLE);
        holder.moreText.setText("更多" + comment.getReptimes() + "条回复...");
        holder.moreText.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            ActivityNavigator.openCommentDetail(ListCommentFixedAdapter.this.context, comment.getCid() + "-" + comment.getId());
          }
        });
      }
      else
      {
        holder.moreText.setVisibility(View.GONE);
      }
      // At most nine images are taken. In each file path the first and every later "/s_" is
      // replaced with "/"; for example, ".../s_a.jpg" becomes ".../a.jpg".
      if ((comment.getImglist() != null) && (comment.getImglist().size() > 0))
      {
        NetworkUtils.show(holder.picGrid);
        int size = comment.getImglist().size();
        // at most nine pictures
        int count = 9;
        if (size < 9) {
          count = comment.getImglist().size();
        }
        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
          urls.add(((ImageDataList)comment.getImglist().get(i)).getFilepath().replace("/s_", "/"));
        }
        // A recycled grid keeps its ImageGridAdapter, which only gets the new URLs. The click
        // listener below is replaced on every bind, so a tap opens the gallery with this comment's
        // urls at the tapped index.
        if (holder.picGrid.getAdapter() != null)
        {
          ImageGridAdapter gridAdapter = (ImageGridAdapter)holder.picGrid.getAdapter();
          gridAdapter.setImages(urls);
          gridAdapter.notifyDataSetChanged();
        }
        else
        {
          holder.picGrid.setAdapter(new ImageGridAdapter(this.context, urls));
        }
        ((ImageGridAdapter)holder.picGrid.getAdapter()).setOnItemClickListener(new ImageGridAdapter.OnItemClickListener()
        {
          @Override
          public void onItemClick(View view, int index)
          {
            ActivityNavigator.openGalleryFromUrls(ListCommentFixedAdapter.this.context, urls, index);
          }
        });
      }
      else
      {
        NetworkUtils.hide(holder.picGrid);
      }
      // Opens the reply dialog addressed to the comment's author, under this comment's cid and id.
      holder.replyButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ReplyUtils.showReplyBoxDialog(ListCommentFixedAdapter.this.context, comment.getCid(), comment.getId(), "回复 " + comment.getNickname() + " : ", "我来说两句", false, new ReplyUtils.ReplyCallback()
          {
            @Override
            public void onCommentAdded(Comment newReply)
            {
              // A comment with no reply list gets a new one, which is stored back with setRepList.
              // notifyDataSetChanged then rebinds every row, so the reply area is rebuilt and
              // shows the new reply.
              ArrayList<Comment> replies;
              if (comment.getRepList() == null) {
                replies = new ArrayList<>();
              } else {
                replies = comment.getRepList();
              }
              replies.add(newReply);
              comment.setRepList(replies);
              ListCommentFixedAdapter.this.adapter.notifyDataSetChanged();
              if (ListCommentFixedAdapter.this.replyListener != null) {
                ListCommentFixedAdapter.this.replyListener.onCommentAdded(newReply);
              }
            }
            
            @Override
            public void onCancel() {}
          });
        }
      });
      // Holders are recycled, so reply views left from the previous comment are removed before
      // this comment's replies are inflated.
      holder.subWrap.removeAllViews();
      ArrayList<Comment> repList = comment.getRepList();
      // Used as the like-count text when the count is zero.
      String emptyText = "";
      if ((repList != null) && (comment.getRepList().size() > 0))
      {
        // One item_sub_comment view is inflated and added for each reply, with no cap on the
        // count.
        for (int i = 0; i < comment.getRepList().size(); i++)
        {
          final Comment reply = (Comment)comment.getRepList().get(i);
          View subView = LayoutInflater.from(this.context).inflate(R.layout.item_sub_comment, null);
          holder.subWrap.addView(subView);
          TextView replyText = (FixTouchConsumeTextView)subView.findViewWithTag("comment");
          // Text reads "nick : body". The " :楼主:" marker depends on the reply's uid, so it shows
          // only for replies written by the post owner.
          String text = new StringBuilder().append(reply.getNickname())
                  .append(comment.getCon_uid() == reply.getUid() ? " :楼主:" : "").append(" : ")
                  .append(reply.getComment_body()).toString();
          if (this.showTime) {
            text = text + " " + DateTimeUtils.formatTimestamp(this.context, reply.getPosttime());
          }
          // Both the parent comment's author and this reply's author are passed to SpanUtils,
          // together with the owner flag and the formatted reply time.
          ArrayList<String> names = new ArrayList<>();
          names.add(comment.getNickname());
          names.add(reply.getNickname());
          replyText.setText(SpanUtils.buildMentionTextWithTag(this.context, text, names, comment.getCon_uid() == reply.getUid(), DateTimeUtils.formatTimestamp(this.context, reply.getPosttime()), replyText.getTextSize(), replyText));
          replyText.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
          // Replying to a reply addresses the reply's author but still posts under the top
          // comment's cid and id, so the new reply is appended to the same flat list.
          subView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              ReplyUtils.showReplyBoxDialog(ListCommentFixedAdapter.this.context, comment.getCid(), comment.getId(), "回复 " + reply.getNickname() + " : ", "我来说两句", false, new ReplyUtils.ReplyCallback()
              {
                @Override
                public void onCommentAdded(Comment newReply)
                {
                  ArrayList<Comment> replies;
                  if (comment.getRepList() == null) {
                    replies = new ArrayList<>();
                  } else {
                    replies = comment.getRepList();
                  }
                  replies.add(newReply);
                  comment.setRepList(replies);
                  ListCommentFixedAdapter.this.adapter.notifyDataSetChanged();
                  if (ListCommentFixedAdapter.this.replyListener != null) {
                    ListCommentFixedAdapter.this.replyListener.onCommentAdded(newReply);
                  }
                }
                
                @Override
                public void onCancel() {}
              });
            }
          });
        }
      }
      // Any isPraise value above 0 shows the filled icon.
      holder.likeIcon.setImageResource(comment.getIsPraise() > 0 ? R.drawable.like_new_cur : R.drawable.like_new);
      // A count of 0 or less shows blank text instead of a number.
      holder.likeText.setText(comment.getPraisetimes() > 0 ? "" + comment.getPraisetimes() : emptyText);
      holder.likeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // The context is cast to Activity here, so tapping like throws a ClassCastException
          // unless the adapter was built with an Activity.
          CigarApi3.ContentApi.praiseComment((Activity)ListCommentFixedAdapter.this.context, comment, new CigarApi3.MessageCallback()
          {
            @Override
            public void success(String result)
            {
              try
              {
                // The flag and count change only on success, by one in either direction. On error
                // nothing changes. The holder is updated directly, only while it still shows this comment.
                comment.setIsPraise(comment.getIsPraise() == 0 ? 1 : 0);
                // Worked case: with isPraise 0 and praisetimes 3, a success sets isPraise to 1 and
                // praisetimes to 4. A second success returns them to 0 and 3.
                comment.setPraisetimes(comment.getIsPraise() == 1 ? comment.getPraisetimes() + 1 : comment.getPraisetimes() - 1);
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < ListCommentFixedAdapter.this.comments.size() && ListCommentFixedAdapter.this.comments.get(pos) == comment) {
                  holder.likeIcon.setImageResource(comment.getIsPraise() == 1 ? R.drawable.like_new_cur : R.drawable.like_new);
                  holder.likeText.setText(comment.getPraisetimes() > 0 ? "" + comment.getPraisetimes() : "");
                }
              }
              catch (Exception e) {}
            }
            
            @Override
            public void error(String message) {}
          });
        }
      });
    }
    else if ((viewHolder instanceof FooterViewHolder))
    {
      ((FooterViewHolder)viewHolder).container.removeAllViews();
      for (View view : this.footerViews) {
        // A View can have only one parent, so each footer view is detached from whatever holds it
        // before addView, which would otherwise throw IllegalStateException.
        if (view.getParent() != null) {
          ((ViewGroup)view.getParent()).removeView(view);
        }
        ((FooterViewHolder)viewHolder).container.addView(view);
      }
    }
  }
  
  /**
   * This does not notify the adapter, so the view appears the next time the footer row is bound.
   * removeFooterView behaves the same way.
   */
  public void addFooterView(View view)
  {
    this.footerViews.add(view);
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // the last position is the footer
    if (position + 1 == getItemCount()) {
      return 1;
    }
    return 0;
  }
  
  public int getLayoutRes()
  {
    return this.layoutRes;
  }
  
  public void removeFooterView(View view)
  {
    this.footerViews.remove(view);
  }
  
  /**
   * Only holders created after this call use the new layout; existing holders keep the old one.
   */
  public void setLayoutRes(int layoutRes)
  {
    this.layoutRes = layoutRes;
  }
  
  /**
   * The holder's view must be a RelativeLayout, because the constructor casts it.
   */
  public static class FooterViewHolder
    extends RecyclerView.ViewHolder
  {
    public RelativeLayout container;
    
    public FooterViewHolder(View view)
    {
      super(view);
      this.container = ((RelativeLayout)view);
    }
  }
  
  /**
   * All fields are filled in onCreateViewHolder and are read only in onBindViewHolder.
   */
  public static class ItemViewHolder
    extends RecyclerView.ViewHolder
  {
    CircleImageView avatar;
    FixTouchConsumeTextView content;
    ViewGroup container;
    ImageView likeIcon;
    ViewGroup likeButton;
    TextView likeText;
    TextView moreText;
    TextView nickname;
    ExpandGridView picGrid;
    View ownerBadge;
    View replyButton;
    ViewGroup scoreWrap;
    ViewGroup subWrap;
    TextView time;
    ViewGroup vFlagWrap;
    View wrap;
    
    public ItemViewHolder(View view)
    {
      super(view);
    }
  }
  
  /**
   * Receives the bound position of the tapped comment row.
   */
  public interface OnCommentItemClickListener
  {
    void onItemClick(View view, int position);
  }
}
