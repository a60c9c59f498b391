/*
 * Binds a list of Relation users into RecyclerView rows and adds one last footer row that holds
 * views supplied by the caller. Each user row shows the avatar, level badges, the nickname with
 * the keyword highlighted, the signature and a follow toggle. When isManaging is true, a checkbox
 * is shown, and tapping the row flips the Relation's checked flag and notifies the
 * OnUserCheckListener. A follow tap needs login and a network connection; it then calls
 * followUser, flips isFocus on the model and rebinds every row. The context passed in must be a
 * BaseActivity, because the constructor casts it and the click handlers cast it to Activity.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.SpanUtils;
import com.welvivik.cigar.ui.utils.StringUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.FixTouchConsumeTextView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListUserFixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for Relation rows, which fill positions 0 to size-1.
     */
    private static final int TYPE_ITEM = 0;
    /**
     * View type for the single last position, whose RelativeLayout holds every view in
     * footerViews.
     */
    private static final int TYPE_FOOTER = 1;
    private Context context;
    /**
     * Read on every bind and every row tap. When true, rows show the checkbox and a row tap
     * toggles selection instead of navigating.
     */
    private boolean isManaging = false;
    /**
     * Chooses what a row tap does outside managing mode: false opens the member home, and true
     * opens a chat, which needs login.
     */
    private boolean isIdClickMode = false;
    private boolean showFollowButton = true;
    /**
     * Search term that SpanUtils highlights inside each nickname.
     */
    private String keyword = "";
    private List<View> footerViews = new ArrayList<>();
    /**
     * The constructor assigns the caller's list, so changes the owner makes to it show up after a
     * notify call.
     */
    private List<Relation> relations = new ArrayList<Relation>();
    public OnUserCheckListener checkListener;

    public void setOnCheckListener(OnUserCheckListener onCheckListener) {
        checkListener = onCheckListener;
    }

    /**
     * The cast to BaseActivity throws ClassCastException for any other Context.
     */
    public ListUserFixedAdapter(Context context, List<Relation> relations, boolean showAddFollowButton, boolean isIdClickMode, String keyword) {
        this.relations = relations;
        this.context = (BaseActivity) context;
        this.showFollowButton = showAddFollowButton;
        this.isIdClickMode = isIdClickMode;
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 relations the count is 4, so position 3 is the footer and positions 0 to
        // 2 are items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so an empty list still gives one row.
        return relations.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {

            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final Relation relation = relations.get(position);

            // The old listener is removed before setChecked. Otherwise a recycled holder's
            // listener would fire and write this row's state into the Relation of the row it
            // showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (isManaging) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(relation.isChecked());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Installed after the state is set, so only later changes to the box reach the
            // Relation and checkListener.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    relation.setChecked(buttonView.isChecked());
                    if (checkListener != null) {
                        checkListener.onUserChecked(buttonView);
                    }
                }
            });

            // The same drawable is used for loading and for failure, so a missing or broken avatar
            // URL shows the default picture.
            Glide.with(context).load(relation.getAvatar()).placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).crossFade().into(holder.avatar);
            if (relation != null) {
                VipHelper.showUserLevel(context, relation, holder.flagWrap);
            }
            // The title's text size is passed in so the highlight spans are sized to match the
            // surrounding text.
            holder.title.setText(SpanUtils.buildSingleMentionText(context, relation.getNickname(), keyword, holder.title.getTextSize()));
            // This movement method lets clickable spans in the title receive taps.
            holder.title.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
            // An empty signature hides desc so the row collapses to the title.
            if (StringUtils.isEmpty(relation.getSignature())) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
            }
            holder.desc.setText(relation.getSignature());

            holder.follow.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
            // An isFocus above zero counts as followed; the button is redrawn from the model on
            // every bind.
            updateFollowButton(relation.getIsFocus() > 0, holder.followIcon, holder.followText);

            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state comes from BaseApplication. If the user is not logged in, only
                    // the login prompt is shown and nothing changes.
                    if (((BaseApplication) ((Activity) context).getApplication()).isLogin()) {
                        boolean hasConnected = NetworkUtils.isNetworkConnected(context);
                        if (hasConnected) {
                            // followUser receives the isFocus value from before the flip. The flip
                            // turns 0 into 1 and any other value into 0. notifyDataSetChanged then
                            // rebinds all rows, which redraws this button.
                            CigarApi3.UserRelationApi.followUser((Activity) context, relation.getUid(), relation.getIsFocus());
                            relation.setIsFocus(relation.getIsFocus() == 0 ? 1 : 0);
                            notifyDataSetChanged();
                        } else {
                            // With no network, a tip dialog is shown and the model stays
                            // unchanged.
                            new TipDialog((Activity) context).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                        }
                    } else {
                        LoginHelper.showLoginConfirmDialog(context);
                    }
                }
            });

            holder.wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isManaging) {
                        if (!isIdClickMode) {
                            ActivityNavigator.openMemberHome(context, relation.getUid(), relation.getNickname(), null, "typePost");
                        } else {
                            if (((BaseApplication) ((Activity) context).getApplication()).isLogin()) {
                                ActivityNavigator.openChatWithUser(context, relation.getId(), relation.getNickname(), relation.getAvatar());
                            } else {
                                LoginHelper.showLoginConfirmDialog(context);
                            }
                        }
                    } else {
                        // The model is flipped first and the checkbox is set from it, so the box
                        // mirrors the Relation.
                        relation.setChecked(!relation.isChecked());
                        holder.checkBox.setChecked(relation.isChecked());
                        if (checkListener != null) {
                            checkListener.onUserChecked(v);
                        }
                    }
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            // Each view is detached from any earlier footer holder before addView, which would
            // throw IllegalStateException for a view that already has a parent.
            for (View view : footerViews) {
                // a footer view can only have one parent
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                ((FooterViewHolder) viewHolder).container.addView(view);
            }
        }    }

    /**
     * No notify call is made here, so the view appears only when the footer row is next bound.
     */
    public void addFooterView(View v) {
        footerViews.add(v);
    }

    /**
     * Sets the icon, the label and a grey or black text colour from a single followed flag.
     */
    private void updateFollowButton(boolean isFollowed, ImageView iconView, TextView textView) {
        iconView.setBackgroundResource(isFollowed ? R.drawable.ic_fans_added : R.drawable.ic_fans_add);
        textView.setText(isFollowed ? R.string.followed : R.string.add_follow);
        textView.setTextColor(context.getResources().getColor(isFollowed ? R.color.color_999999 : R.color.black));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // With a null root, the layout_ attributes on the inflated root are not resolved
            // against the RecyclerView.
            View view = android.view.View.inflate(parent.getContext(), R.layout.item_list_user_new, null);
            final ItemViewHolder holder = new ItemViewHolder(view);
            holder.wrap = (ViewGroup) view.findViewById(R.id.wrap);
            holder.avatar = (CircleImageView) view.findViewById(R.id.pic);
            holder.flagWrap = (ViewGroup) view.findViewById(R.id.v_flag_wrap);
            holder.title = (FixTouchConsumeTextView) view.findViewById(R.id.title);
            holder.desc = (TextView) view.findViewById(R.id.desc);

            holder.follow = (LinearLayout) view.findViewById(R.id.follow);
            holder.followIcon = (ImageView) view.findViewById(R.id.follow_ic);
            holder.followText = (TextView) view.findViewById(R.id.follow_txt);

            holder.checkBox = (CheckBox) view.findViewById(R.id.item_btn_check);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            // The footer holder is an empty RelativeLayout; views are added to it when it is
            // bound.
            RelativeLayout layout = new RelativeLayout(context);
            return new FooterViewHolder(layout);
        }
        // getItemViewType only returns the two types above, so this branch is not reached through
        // it.
        return null;
    }

    /**
     * Drops the view from the list read when binding the footer row, and from the footer row.
     */
    public void removeFooterView(View v) {
        footerViews.remove(v);
        // The view is detached at once, so a footer that is already bound stops showing it without
        // a rebind.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Its fields are filled by onCreateViewHolder from the ids in item_list_user_new.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup wrap;
        CircleImageView avatar;
        ViewGroup flagWrap;
        FixTouchConsumeTextView title;
        TextView desc;

        LinearLayout follow;
        ImageView followIcon;
        TextView followText;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * The container is the itemView itself, cast to RelativeLayout.
         */
        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
        }
    }

    /**
     * Receives the checkbox or the tapped row view; the selection itself is read from each
     * Relation's checked flag.
     */
    public interface OnUserCheckListener {
        public void onUserChecked(View view);
    }

}
