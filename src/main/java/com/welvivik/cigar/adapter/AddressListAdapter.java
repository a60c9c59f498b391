/*
 * Binds each Address to a reusable row and decides what taps on that row do. In normal mode, the
 * delete and default-address areas send requests through CigarApi3, and the edit area opens the
 * edit screen. Those requests change the shared list only after their success dialog is hidden. In
 * edit mode, every tappable area instead changes the item's checked flag, either one-of-many or
 * toggling, and then tells an optional listener. The list kept here is the same reference given to
 * the superclass, so removals and flag changes show once notifyDataSetChanged runs.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Address;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddressListAdapter extends ArrayAdapter<Address> {
    private List<Address> addresses = new ArrayList<>();
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Switches every row between acting on the server (false) and marking a selection (true). It
     * is read each time a row is bound and each time one is tapped.
     */
    private boolean editMode = false;
    private boolean singleChoice = false;
    private boolean showBar = true;
    /**
     * May stay null; every tap path checks for null before calling it.
     */
    public OnItemCheckListener itemCheckListener;

    /**
     * The context must be a BaseActivity, because it is cast without a check; any other Activity
     * throws ClassCastException here.
     */
    public AddressListAdapter(Activity context, List<Address> objects) {
        super(context, 0, objects);
        this.addresses = objects;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Passing false for showBar hides the action bar and the divider on every row.
     */
    public AddressListAdapter(Activity context, List<Address> objects, boolean showBar) {
        super(context, 0, objects);
        this.addresses = objects;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
        this.showBar = showBar;
    }

    /**
     * singleChoice matters only in edit mode, where it makes a tap clear every item's checked flag
     * before checking the tapped one.
     */
    public AddressListAdapter(Activity context, List<Address> objects, boolean showBar, boolean singleChoice) {
        super(context, 0, objects);
        this.addresses = objects;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(this.activity);
        this.showBar = showBar;
        this.singleChoice = singleChoice;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so everything below rebinds views and reattaches listeners on each
        // call. The listeners capture this item and holder; if they were not replaced, they would
        // keep acting on an earlier item.
        final Address item = this.addresses.get(position);
        // Only a newly inflated row looks up its child views; it caches them in a holder stored as
        // the view's tag, which recycled rows reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_loaction, null);
            AddressViewHolder viewHolder = new AddressViewHolder();
            viewHolder.wrapView = (ViewGroup) convertView.findViewById(R.id.wrap);
            viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.item_btn_check);
            viewHolder.barWrap = (ViewGroup) convertView.findViewById(R.id.bar);
            viewHolder.checkWrap = (ViewGroup) convertView.findViewById(R.id.check_wrap);
            viewHolder.checkItem = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.deleteWrap = (ViewGroup) convertView.findViewById(R.id.delete);
            viewHolder.editWrap = (ViewGroup) convertView.findViewById(R.id.edit);
            viewHolder.gapView = (View) convertView.findViewById(R.id.gap);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(viewHolder);
        }
        final AddressViewHolder holder = (AddressViewHolder) convertView.getTag();

        // The selection checkbox is shown only in edit mode, and its state comes from isChecked,
        // not from the default flag.
        if (editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.selectBox.setChecked(item.isChecked());
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        holder.barWrap.setVisibility(this.showBar ? View.VISIBLE : View.GONE);
        // This checkbox shows the default-address flag, independent of edit-mode selection.
        holder.checkItem.setChecked(item.isDeafult());
        holder.nameView.setText(item.getConsignee());
        holder.phoneView.setText(item.getTel());
        // The three parts are joined with no separator, so province, city and street appear as one
        // run of text.
        holder.locationView.setText(item.getProvince() + item.getCity() + item.getAddress());

        holder.deleteWrap.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              // Outside edit mode, the delete area asks the server to delete this address. On
              // success, the row is removed only after the dialog hides; on error, the message is
              // shown and the list is left untouched.
              if (!editMode) {
                  ((CigarApi3.AddressApi) null).deleteAddress(activity, item, new CigarApi3.AddressCallback() {
                      @Override
                      public void onResult(JSONArray items) {}

                      @Override
                      public void onResult(Address addressItem) {}


                      @Override
                      public void success(String message) {
                          new TipDialog(activity).showMessageWithListener(R.drawable.ic_success_white, "删除成功", true, new TipDialog.OnHideListener() {
                              @Override
                              public void onHide() {
                                  // Removing the item from the shared list and notifying makes its
                                  // row disappear, and every later row moves up one position.
                                  addresses.remove(item);
                                  notifyDataSetChanged();
                            }
                          });
                      }

                      @Override
                      public void error(String message) {
                          new TipDialog(activity).showMessage(R.drawable.ic_alert_white, message, true);
                      }
                  });
              } else {
                  // In single-choice mode every item is unchecked first, so tapping an already
                  // checked item keeps it checked instead of toggling it off. Otherwise the flag
                  // just flips. The edit, default and background areas below follow the same rule.
                  if (singleChoice) {
                      for (Address a: addresses) {
                          a.setChecked(false);
                      }
                      item.setChecked(true);
                  } else {
                      item.setChecked(!item.isChecked());
                  }
                  // Only this row's checkbox is set directly; rows unchecked by single-choice show
                  // their old state until the list is redrawn.
                  holder.selectBox.setChecked(item.isChecked());
                  // The listener receives the tapped area's view, not the item or its position.
                  if (itemCheckListener != null) {
                      itemCheckListener.onCheck(v);
                  }
              }
          }
        });

        holder.editWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode, the edit area opens the edit screen for this address.
                if (!editMode) {
                    ActivityNavigator.openEditAddress(activity, item);
                } else {
                    if (singleChoice) {
                        for (Address a: addresses) {
                            a.setChecked(false);
                        }
                        item.setChecked(true);
                    } else {
                        item.setChecked(!item.isChecked());
                    }
                    holder.selectBox.setChecked(item.isChecked());
                    if (itemCheckListener != null) {
                        itemCheckListener.onCheck(v);
                    }
                }
            }
        });

        holder.checkWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new default is first confirmed by the server; the local flags change only once
                // the success dialog is hidden.
                if (!editMode) {
                    ((CigarApi3.AddressApi) null).setDefaultAddress(activity, item, new CigarApi3.AddressCallback() {
                        @Override
                        public void onResult(JSONArray items) {}

                        @Override
                        public void onResult(Address addressItem) {}

                        @Override
                        public void success(String message) {
                            new TipDialog(activity).showMessageWithListener(R.drawable.ic_success_white, "设置成功", true, new TipDialog.OnHideListener() {
                                @Override
                                public void onHide() {
                                    // Clearing every item before marking this one leaves exactly
                                    // one default in the list without reloading it.
                                    for (Address a : addresses) {
                                        a.setDeafult(false);
                                    }
                                    item.setDeafult(true);
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void error(String message) {
                            new TipDialog(activity).showMessage(R.drawable.ic_alert_white, message, true);
                        }
                    });
                } else {
                    if (singleChoice) {
                        for (Address a: addresses) {
                            a.setChecked(false);
                        }
                        item.setChecked(true);
                    } else {
                        item.setChecked(!item.isChecked());
                    }
                    holder.selectBox.setChecked(item.isChecked());
                    if (itemCheckListener != null) {
                        itemCheckListener.onCheck(v);
                    }
                }
            }
        });

        holder.wrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps on the row background do nothing outside edit mode.
                if (editMode) {
                    if (singleChoice) {
                        for (Address a: addresses) {
                            a.setChecked(false);
                        }
                        item.setChecked(true);
                    } else {
                        item.setChecked(!item.isChecked());
                    }
                    holder.selectBox.setChecked(item.isChecked());
                    if (itemCheckListener != null) {
                        itemCheckListener.onCheck(v);
                    }
                }
            }
        });
        // The divider is hidden under the last row. For example, with three addresses, position 2
        // equals size minus one, so it gets GONE.
        holder.gapView.setVisibility(position == addresses.size() - 1 ? View.GONE : View.VISIBLE);
        // Without the bar, no row shows a divider, whatever its position.
        if (!showBar) holder.gapView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation, so later binds skip findViewById.
     */
    class AddressViewHolder {
        ViewGroup wrapView;
        CheckBox selectBox;
        ViewGroup barWrap;
        ViewGroup checkWrap;
        CheckBox checkItem;
        ViewGroup editWrap;
        ViewGroup deleteWrap;
        View gapView;
        TextView locationView;
        TextView nameView;
        TextView phoneView;
    }

    /**
     * Called after each edit-mode tap that changes a checked flag, with the tapped view as the
     * argument.
     */
    public interface OnItemCheckListener {
        void onCheck(View view);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.itemCheckListener = listener;
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; rows show the new mode after the caller refreshes the list, for
     * example with notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
