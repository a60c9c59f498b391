/*
 * A single-choice list of freight options, followed by one trailing footer row for caller-supplied
 * views. The checked state lives in the FreightSelect models themselves. Each bind colors the
 * title and icon from isChecked. Tapping an unchecked row clears every item, checks that row,
 * rebinds all rows and reports the choice to the optional OnFreightSelectListener.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.model.FreightSelect;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListFreightSelectAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private static final int TYPE_FOOTER = 1;
  private static final int TYPE_ITEM = 0;
  /**
   * Gives the click listener in onBindViewHolder a reference for calling notifyDataSetChanged.
   */
  private ListFreightSelectAdapter adapter = this;
  private Context context;
  private List<View> footerViews = new ArrayList<>();
  /**
   * The constructor's list is kept by reference, so the checked flags set here are visible to the
   * caller.
   */
  private List<FreightSelect> items = new ArrayList<>();
  private int layoutRes = R.layout.item_freight_select;
  private OnFreightSelectListener onSelectListener;
  
  public ListFreightSelectAdapter(Context context, List<FreightSelect> items)
  {
    this.items = items;
    this.context = context;
  }
  
  @Override
  public int getItemCount()
  {
    // one extra row for the footer
    return this.items.size() + 1;
  }
  
  public void setOnSelectListener(OnFreightSelectListener onSelectListener)
  {
    this.onSelectListener = onSelectListener;
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
  {
    if ((viewHolder instanceof ItemViewHolder))
    {
      final FreightSelect item = this.items.get(position);
      ItemViewHolder holder = (ItemViewHolder)viewHolder;
      holder.title.setText(item.getTitle());
      // A checked item gets the darker title color and the check icon. Both are set on every bind,
      // so recycled rows never keep a stale state.
      holder.title.setTextColor(this.context.getResources().getColor(item.isChecked() ? R.color.color_333333 : R.color.color_999999));
      holder.icon.setImageDrawable(this.context.getResources().getDrawable(item.isChecked() ? R.drawable.check_3x : R.drawable.uncheck_3x));
      holder.wrap.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Tapping the row that is already checked does nothing, so the listener fires only when
          // the selection changes.
          if (!item.isChecked())
          {
            // Every item is cleared before the tapped one is checked, so at most one item is
            // checked after a tap.
            for (Iterator iterator = ListFreightSelectAdapter.this.items.iterator(); iterator.hasNext();) {
              ((FreightSelect)iterator.next()).setChecked(false);
            }
            item.setChecked(true);
            // A full rebind is needed because the previously checked row, wherever it is, must
            // redraw as unchecked.
            ListFreightSelectAdapter.this.adapter.notifyDataSetChanged();
            if (ListFreightSelectAdapter.this.onSelectListener != null) {
              // Reports the position captured when this row was bound, together with the item.
              ListFreightSelectAdapter.this.onSelectListener.onSelect(position, item);
            }
          }
        }
      });
    }
    else if ((viewHolder instanceof FooterViewHolder))
    {
      for (View view : this.footerViews) {
        // Each footer view is detached from its current parent before addView, because a View may
        // have only one parent.
        if (view.getParent() != null) {
          ((ViewGroup)view.getParent()).removeView(view);
        }
        ((FooterViewHolder)viewHolder).container.addView(view);
      }
    }
  }
  
  /**
   * This does not notify the adapter, so the view appears the next time the footer row is bound.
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
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Type 0 inflates item_freight_select and caches wrap, pic and txt; type 1 builds an empty
    // RelativeLayout footer.
    if (viewType == 0)
    {
      View view = View.inflate(parent.getContext(), this.layoutRes, null);
      ItemViewHolder holder = new ItemViewHolder(view);
      holder.wrap = ((ViewGroup)view.findViewById(R.id.wrap));
      holder.icon = ((ImageView)view.findViewById(R.id.pic));
      holder.title = ((TextView)view.findViewById(R.id.txt));
      return holder;
    }
    if (viewType == 1) {
      return new FooterViewHolder(new RelativeLayout(this.context));
    }
    return null;
  }
  
  public void removeFooterView(View view)
  {
    this.footerViews.remove(view);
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
    public ImageView icon;
    public TextView title;
    public ViewGroup wrap;
    
    public ItemViewHolder(View view)
    {
      super(view);
    }
  }
  
  public interface OnFreightSelectListener
  {
    void onSelect(int position, FreightSelect item);
  }
}
