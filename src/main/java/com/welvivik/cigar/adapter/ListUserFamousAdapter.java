/*
 * Fills a ListView with featured users. Each row shows an avatar, nickname, auth title, level
 * badge, up to two article links and a follow button. Each constructor registers a UserReceiver
 * for follow broadcasts and adds a finish listener on the host, which must be a BaseActivity, that
 * unregisters it. Tapping follow calls the follow API, flips isFocus locally and redraws. Tapping
 * the user area opens the profile, and tapping an article title opens that article. Broadcasts can
 * remove a user from the list or update their follow state.
 */
package com.welvivik.cigar.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Article;
import com.welvivik.cigar.model.Relation;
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

public class ListUserFamousAdapter extends ArrayAdapter<Relation> {

    /**
     * The cast in each constructor throws ClassCastException if the host is not a BaseActivity.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    private boolean showFollow = true;
    /**
     * The same list the ArrayAdapter was built on, so removals by the receiver also shrink the
     * ArrayAdapter's count.
     */
    private List<Relation> relations = new ArrayList<>();
    UserReceiver userReceiver;

    public ListUserFamousAdapter(Activity activity, List<Relation> relations) {
        super(activity, 0, relations);
        this.relations = relations;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);

        // Each adapter instance registers its own receiver, which stays registered until its host
        // finishes.
        registerUserReceiver(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Any exception from unregistering is swallowed, for example when the receiver is
                // no longer registered.
                try {
                    if (null != userReceiver) {
                        ListUserFamousAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * showFollow false hides the follow button on every row. The other constructor leaves it
     * shown.
     */
    public ListUserFamousAdapter(final Activity activity, final List<Relation> relations, boolean showFollow) {
        super(activity, 0, relations);
        this.relations = relations;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
        this.showFollow = showFollow;

        registerUserReceiver(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (null != userReceiver) {
                        ListUserFamousAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Relation relation = relations.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_* attributes are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.item_list_user_famous, null);

            holder = new ViewHolder();
            holder.userWrap = (ViewGroup) convertView.findViewById(R.id.user_wrap);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.pic);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);

            // The wrappers only toggle visibility; the click handlers go on the title TextViews.
            holder.arc1Wrap = convertView.findViewById(R.id.arc1_wrap);
            holder.arc2Wrap = convertView.findViewById(R.id.arc2_wrap);
            holder.arc1Text = (TextView) convertView.findViewById(R.id.arc1);
            holder.arc2Text = (TextView) convertView.findViewById(R.id.arc2);

            holder.flagWrap = (ViewGroup) convertView.findViewById(R.id.v_flag_wrap);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.follow);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.follow_ic);
            holder.followText = (TextView) convertView.findViewById(R.id.follow_txt);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        com.bumptech.glide.Glide.with(activity).load(relation.getAvatar()).placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).crossFade().into(holder.avatar);

        holder.titleView.setText(relation.getNickname());
        // The subtitle shows the auth title, not a signature.
        holder.descView.setText(relation.getAuth_title());

        if (relation != null) {
            VipHelper.showUserLevel(activity, relation, holder.flagWrap);
        }

        // Show up to two of the user's articles
        if (relation.getConList() != null && relation.getConList().size() > 0) {
            // Every branch sets both wrappers' visibility, because a recycled row may still show
            // articles from another user.
            holder.arc1Wrap.setVisibility(View.VISIBLE);
            final Article article = relation.getConList().get(0);
            holder.arc1Text.setText(article.getTitle());
            holder.arc1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startArticleDetail(activity, article.getId());
                }
            });

            // For example, one article hides the second slot, while three or more show only the
            // first two.
            if (relation.getConList().size() > 1) {
                holder.arc2Wrap.setVisibility(View.VISIBLE);
                final Article article2 = relation.getConList().get(1);
                holder.arc2Text.setText(article2.getTitle());
                holder.arc2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startArticleDetail(activity, article2.getId());
                    }
                });
            } else {
                // Hidden here because a recycled row may still show a second article from an
                // earlier bind.
                holder.arc2Wrap.setVisibility(View.GONE);
            }
        } else {
            holder.arc1Wrap.setVisibility(View.GONE);
            holder.arc2Wrap.setVisibility(View.GONE);
        }

        holder.followLayout.setVisibility(showFollow ? View.VISIBLE : View.GONE);

        // Any isFocus value above 0 counts as followed.
        updateFollowState(relation.getIsFocus() > 0, holder.followIcon, holder.followText);

        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((BaseApplication) activity.getApplication()).isLogin()) {
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        TipDialog dialog = new TipDialog(activity);
                        dialog.showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);
                    } else {
                        // Sends the state from before the tap, then flips it locally without
                        // waiting for a reply. For example, isFocus 1 is sent as 1, becomes 0, and
                        // the button redraws as not followed.
                        CigarApi3.UserRelationApi.followUser(activity, relation.getUid(), relation.getIsFocus());
                        relation.setIsFocus(relation.getIsFocus() == 0 ? 1 : 0);
                        ListUserFamousAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    // Without a login, the tap only opens the login screen and leaves the follow
                    // state untouched.
                    LoginHelper.openLogin(activity);
                }
            }
        });

        holder.userWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the profile with the "typePost" argument; this adapter has no edit
                // or share mode.
                ActivityNavigator.toUserPage(activity, relation.getUid(), relation.getNickname(), null, "typePost");
            }
        });

        return convertView;
    }

    class ViewHolder {
        ViewGroup userWrap;
        CircleImageView avatar;
        ViewGroup flagWrap;
        TextView titleView;
        TextView descView;

        View arc1Wrap;
        TextView arc1Text;
        View arc2Wrap;
        TextView arc2Text;

        LinearLayout followLayout;
        ImageView followIcon;
        TextView followText;
    }

    private void registerUserReceiver(Activity activity) {
        this.userReceiver = new UserReceiver();
        // Listens for the same action as ListUserAdapter, so one broadcast reaches both kinds of
        // list.
        IntentFilter intentFilter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        // From API 33, the receiver is registered with RECEIVER_NOT_EXPORTED, so it gets only
        // broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this.userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this.userReceiver, intentFilter);
        }
    }

    // Type 1 removes the user from the list, type 2 updates the follow state
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramAnonymousIntent) {
            Bundle localBundle = paramAnonymousIntent.getExtras();
            // Assumes the intent carries extras. Missing int keys read as 0.
            final int userId = localBundle.getInt("userIdExtra");
            final int userFlag = localBundle.getInt("userFlagExtra");
            final int userType = localBundle.getInt("userTypeExtra");

            // A zero user id or type is treated as missing, and the broadcast is ignored. It is
            // also ignored when the list is empty.
            if (0 != userId && 0 != userType && relations.size() > 0) {
                // Matches are collected and removed after the loop, because removing during the
                // for-each would throw ConcurrentModificationException.
                List removeArticleList = new ArrayList();

                for (Relation relation : relations) {
                    if (relation.getUid() != userId) {
                        continue;
                    }
                    // Every entry with a matching uid is removed, so duplicates of one user all
                    // go.
                    if (userType == 1) {
                        removeArticleList.add(relation);
                    } else if (userType == 2) {
                        relation.setIsFocus(userFlag);
                    }
                }
                if (removeArticleList.size() > 0) {
                    relations.removeAll(removeArticleList);
                }

                // Redraws for any valid broadcast, even one that matched no user.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the icon background, label and colour in one place, so every call site shows followed
     * and not followed the same way.
     */
    private void updateFollowState(boolean isFollow, ImageView imgIcon, TextView txtName) {
        imgIcon.setBackgroundResource(isFollow ? R.drawable.ic_fans_added : R.drawable.ic_fans_add);
        txtName.setText(isFollow ? R.string.followed : R.string.add_follow);
        txtName.setTextColor(activity.getResources().getColor(isFollow ? R.color.color_999999 : R.color.black));
    }

}
