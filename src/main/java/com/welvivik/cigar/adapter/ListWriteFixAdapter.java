/*
 * Binds WineCorrect entries into rows that show the linked user's avatar, level badge, nickname
 * and upload and review counts, followed by one footer row of caller views. The constructor
 * registers a UserReceiver for a follow broadcast and asks the BaseActivity to unregister it when
 * the activity finishes. The receiver removes rows or updates the follow flag for entries with a
 * matching uid, then refreshes the list. A follow tap needs login and a network connection; it
 * calls followUser with the old focus value, flips that value locally and rebinds. The context
 * must be both an Activity and a BaseActivity.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.model.WineCorrect;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.ui.utils.VipHelper;
import com.welvivik.cigar.widget.CircleImageView;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListWriteFixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Created in registerUserReceiver, so it is non-null once the constructor returns; the finish
     * hook uses it to unregister.
     */
    UserReceiver userReceiver;
    private Context context;
    private List<WineCorrect> wineCorrects = new ArrayList<WineCorrect>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * Read each time an item holder is created, so setLayoutId only affects holders made
     * afterwards. The layout must contain wrap as a RelativeLayout, plus pic, v_flag_wrap, title,
     * desc, follow, follow_ic and follow_txt.
     */
    private int layoutId = R.layout.item_list_writer;

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The receiver is registered before the finish hook is added. Both casts throw
     * ClassCastException if the context is not a BaseActivity.
     */
    public ListWriteFixAdapter(Context context, List<WineCorrect> wineCorrects) {
        this.wineCorrects = wineCorrects;
        this.context = context;

        registerUserReceiver((Activity) context);
        ((BaseActivity) this.context).addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Any exception from unregisterReceiver is swallowed, such as the
                // IllegalArgumentException thrown for a receiver that is not registered.
                try {
                    if (userReceiver != null) {
                        context.unregisterReceiver(userReceiver);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row.
        return wineCorrects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 entries, position 2 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }    }

    private void registerUserReceiver(Activity activity) {
        userReceiver = new UserReceiver();
        // Only broadcasts carrying this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        // The flagged overload exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(userReceiver, intentFilter);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            final WineCorrect wineCorrect = wineCorrects.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final Relation userData = wineCorrect.getUserData();
            // User fields are drawn only when the entry has userData.
            if (userData != null) {
                Glide.with(context).load(userData.getAvatar()).centerCrop().crossFade().placeholder(R.drawable.ic_loading_default).error(R.drawable.ic_loading_default).into(holder.avatar);

                VipHelper.showUserLevel(context, userData, holder.flagWrap);

                holder.title.setText(userData.getNickname());
                // The label text is built from two counters on userData.
                holder.desc.setText("上传新酒(" + userData.getStatusSendWines() + ")  点评(" + userData.getStatusSendCritics() + ")");
            }

            // Follow state comes from the WineCorrect, not from userData; an isFocus above zero
            // means followed.
            updateFollowButton(wineCorrect.getIsFocus() > 0, holder.followIcon, holder.followText);

            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked through the application context cast to BaseApplication.
                    if (((BaseApplication) context.getApplicationContext()).isLogin()) {
                        boolean hasConnected = NetworkUtils.isNetworkConnected(context);
                        if (hasConnected) {
                            // followUser gets the WineCorrect uid and the isFocus value from
                            // before the flip. The flip then turns 0 into 1 and any other value
                            // into 0, and every row is rebound.
                            CigarApi3.UserRelationApi.followUser((Activity) context, wineCorrect.getUid(), wineCorrect.getIsFocus());
                            wineCorrect.setIsFocus(wineCorrect.getIsFocus() == 0 ? 1 : 0);
                            notifyDataSetChanged();
                        } else {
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
                    // Uses the uid and nickname from userData, not from the WineCorrect.
                    ActivityNavigator.openMemberPosts(context, userData.getUid(), userData.getNickname());
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            // Each view is detached from a previous parent first, because addView throws for a
            // view that already has one.
            for (View view : footerViews) {

                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                ((FooterViewHolder) viewHolder).container.addView(view);
            }
        }    }

    private void updateFollowButton(boolean isFollowed, ImageView iconView, TextView textView) {
        iconView.setBackgroundResource(isFollowed ? R.drawable.ic_fans_added : R.drawable.ic_fans_add);
        textView.setText(isFollowed ? R.string.followed : R.string.add_follow);
        textView.setTextColor(context.getResources().getColor(isFollowed ? R.color.color_999999 : R.color.black));
    }

    /**
     * No notify call is made here; the view is added the next time the footer row is bound.
     */
    public void addFooterView(View v) {
        footerViews.add(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = android.view.View.inflate(parent.getContext(), layoutId, null);
            final ItemViewHolder holder = new ItemViewHolder(view);
            holder.wrap = (RelativeLayout) view.findViewById(R.id.wrap);
            holder.avatar = (CircleImageView) view.findViewById(R.id.pic);
            holder.flagWrap = (ViewGroup) view.findViewById(R.id.v_flag_wrap);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.desc = (TextView) view.findViewById(R.id.desc);

            holder.follow = (LinearLayout) view.findViewById(R.id.follow);
            holder.followIcon = (ImageView) view.findViewById(R.id.follow_ic);
            holder.followText = (TextView) view.findViewById(R.id.follow_txt);

            return holder;
        } else if (viewType == TYPE_FOOTER) {
            RelativeLayout layout = new RelativeLayout(context);
            return new FooterViewHolder(layout);
        }
        return null;
    }

    public void removeFooterView(View v) {
        footerViews.remove(v);
    }

    /**
     * An inner class, so it can read wineCorrects and call notifyDataSetChanged on this adapter.
     */
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getExtras();

            // getInt returns 0 for a missing key, so a broadcast without a uid or an op type is
            // ignored by the check below.
            int uid = bd.getInt("userIdExtra");
            int userFollowStatus = bd.getInt("userFlagExtra");
            int userOpType = bd.getInt("userTypeExtra");

            if (uid != 0 && userOpType != 0) {
                // 用户数据做了调整，刷新用户列表
                if (wineCorrects.size() > 0) {
                    // Matches are collected and removed after the loop, since removing inside the
                    // for-each would throw ConcurrentModificationException.
                    List<WineCorrect> wineCorrectsToRemove = new ArrayList<WineCorrect>();
                    for (WineCorrect model : wineCorrects) {
                        if (model.getUid() == uid) {
                            switch (userOpType) {
                                // Op 1 removes every entry with that uid. Op 2 sets isFocus to the
                                // broadcast flag; for example, uid 42 with op 2 and flag 1 marks
                                // every uid-42 entry as followed. Other ops change nothing, but
                                // the list is still refreshed.
                                case 1:
                                    wineCorrectsToRemove.add(model);
                                    break;
                                case 2:
                                    model.setIsFocus(userFollowStatus);
                                    break;
                            }
                        }
                    }
                    wineCorrects.removeAll(wineCorrectsToRemove);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Its fields are filled by onCreateViewHolder from the current layoutId.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout wrap;
        CircleImageView avatar;
        ViewGroup flagWrap;
        TextView title;
        TextView desc;

        LinearLayout follow;
        ImageView followIcon;
        TextView followText;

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

}
