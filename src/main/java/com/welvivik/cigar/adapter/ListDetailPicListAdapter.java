/*
 * Shows picture URLs as fixed-size square cells in a RecyclerView, followed by one trailing footer
 * row for caller-supplied views. Each bind calls loadPic, which works out the cell and image size
 * from the screen width and the number of pictures, then loads the URL with Glide. Row taps go to
 * the optional OnPicItemClickListener with the bound position. The context is cast to Activity for
 * display metrics, so it must be an Activity.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListDetailPicListAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private static final int TYPE_FOOTER = 1;
  private static final int TYPE_ITEM = 0;
  private Context context;
  private List<View> footerViews = new ArrayList<>();
  private int layoutRes = R.layout.item_news_piclist;
  private OnPicItemClickListener onItemClickListener;
  /**
   * setPics replaces this list without notifying the adapter, so the RecyclerView shows the new
   * list only after the caller notifies it.
   */
  private List<String> pics = new ArrayList<>();
  
  public ListDetailPicListAdapter(Context context, List<String> pics)
  {
    this.pics = pics;
    this.context = context;
  }
  
  public ListDetailPicListAdapter(Context context, List<String> pics, int layoutRes)
  {
    this.pics = pics;
    this.context = context;
    this.layoutRes = layoutRes;
  }
  
  @Override
  public int getItemCount()
  {
    // one extra row for the footer
    return this.pics.size() + 1;
  }
  
  public void setLayoutRes(int layoutRes)
  {
    this.layoutRes = layoutRes;
  }
  
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
  {
    if ((viewHolder instanceof ItemViewHolder))
    {
      // Positions below pics.size() are pictures, because getItemViewType makes only the last
      // position the footer.
      String url = this.pics.get(position);
      ItemViewHolder holder = (ItemViewHolder)viewHolder;
      loadPic(url, holder.wrap, holder.pic, position);
      holder.root.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (ListDetailPicListAdapter.this.onItemClickListener != null) {
            ListDetailPicListAdapter.this.onItemClickListener.onItemClick(((ItemViewHolder)viewHolder).itemView, position);
          }
        }
      });
    }
    else if ((viewHolder instanceof FooterViewHolder))
    {
      for (View view : this.footerViews)
      {
        // Each footer view is detached from its previous parent before being added, since a View
        // cannot have two parents.
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
          parent.removeView(view);
        }
        ((FooterViewHolder)viewHolder).container.addView(view);
      }
    }
  }
  
  /**
   * The usable width is the screen width minus 30dp, and the spacing is 5dp. For example, at
   * 1080px wide and 3 px per dp, width = 990 and spacing = 15. One picture gives a 495 wrap and a
   * (990-15)/2 = 487 image. Two, four, or three and more pictures give a 330 wrap and a (990-30)/3
   * = 320 image.
   */
  public void loadPic(String url, ViewGroup wrap, ImageView pic, int position)
  {
    int picSize = DisplayUtils.getScreenWidth((Activity)this.context) - DisplayUtils.dpToPx((Activity)this.context, 30);
    int spacing = DisplayUtils.dpToPx((Activity)this.context, 5);
    int wrapSize;
    // 17 is Gravity.CENTER
    if (this.pics.size() == 1)
    {
      wrapSize = picSize / 2;
      picSize = (picSize - spacing) / 2;
      // For any index n of 0 or more, either n%2 or (n-1)%2 is 0, so every wrap in this branch is
      // centered. The three-way test below covers every index in the same way.
      if (this.pics.indexOf(url) % 2 == 0) {
        ((LinearLayout)wrap).setGravity(Gravity.CENTER);
      } else if ((this.pics.indexOf(url) - 1) % 2 == 0) {
        ((LinearLayout)wrap).setGravity(Gravity.CENTER);
      }
    }
    else if ((this.pics.size() != 2) && (this.pics.size() != 4))
    {
      // With one picture handled above, the else branch here runs only for an empty list, which
      // binds no picture rows.
      if (this.pics.size() > 1)
      {
        wrapSize = picSize / 3;
        picSize = (picSize - spacing * 2) / 3;
        if (this.pics.indexOf(url) % 3 == 0) {
          ((LinearLayout)wrap).setGravity(Gravity.CENTER);
        } else if ((this.pics.indexOf(url) - 1) % 3 == 0) {
          ((LinearLayout)wrap).setGravity(Gravity.CENTER);
        } else if ((this.pics.indexOf(url) - 2) % 3 == 0) {
          ((LinearLayout)wrap).setGravity(Gravity.CENTER);
        }
      }
      else
      {
        wrapSize = picSize;
      }
    }
    else
    {
      wrapSize = picSize / 3;
      picSize = (picSize - spacing * 2) / 3;
      if (this.pics.indexOf(url) % 2 == 0) {
        ((LinearLayout)wrap).setGravity(Gravity.CENTER);
      } else if ((this.pics.indexOf(url) - 1) % 2 == 0) {
        ((LinearLayout)wrap).setGravity(Gravity.CENTER);
      }
    }
    // The width and height are written straight into the existing layout params, so the pic and
    // wrap views must already have params from the inflated layout.
    pic.getLayoutParams().width = picSize;
    pic.getLayoutParams().height = picSize;
    wrap.getLayoutParams().width = wrapSize;
    wrap.getLayoutParams().height = wrapSize;
    // The same loading drawable is shown while the URL loads and if it fails.
    com.bumptech.glide.Glide.with(this.context).load(url).placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).crossFade().centerCrop().into(pic);
  }
  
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
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == 0)
    {
      View view = View.inflate(parent.getContext(), this.layoutRes, null);
      ItemViewHolder holder = new ItemViewHolder(view);
      holder.root = ((ViewGroup)view);
      holder.wrap = ((ViewGroup)view.findViewById(R.id.wrap));
      holder.pic = ((ImageView)view.findViewById(R.id.pic));
      return holder;
    }
    if (viewType == 1) {
      return new FooterViewHolder(new RelativeLayout(this.context));
    }
    return null;
  }
  
  public int getLayoutRes()
  {
    return this.layoutRes;
  }
  
  public List<String> getPics()
  {
    return this.pics;
  }
  
  public void removeFooterView(View view)
  {
    this.footerViews.remove(view);
  }
  
  public void setOnItemClickListener(OnPicItemClickListener onItemClickListener)
  {
    this.onItemClickListener = onItemClickListener;
  }
  
  public void setPics(List<String> pics)
  {
    this.pics = pics;
  }
  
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
  
  public static class ItemViewHolder
    extends RecyclerView.ViewHolder
  {
    public ImageView pic;
    public ViewGroup root;
    public ViewGroup wrap;
    
    public ItemViewHolder(View view)
    {
      super(view);
    }
  }
  
  public interface OnPicItemClickListener
  {
    void onItemClick(View view, int position);
  }
}
