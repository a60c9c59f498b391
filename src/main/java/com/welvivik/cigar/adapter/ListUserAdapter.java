/*
 * Fills a ListView with user relations. Each row shows an avatar, a level badge, the nickname with
 * the keyword highlighted, a signature, and a follow button. Depending on flags, a row may also
 * show a checkbox for edit mode or a day header. Every constructor registers a UserReceiver for
 * follow broadcasts and adds a finish listener on the host, which must be a BaseActivity, that
 * unregisters it. Tapping follow calls the follow API, flips isFocus locally and redraws. Tapping
 * a row toggles its check, starts a share, or opens the profile, depending on the modes.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Relation;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DateTimeUtils;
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

public class ListUserAdapter extends ArrayAdapter<Relation> {

    /**
     * The cast in each constructor throws ClassCastException if the host is not a BaseActivity.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Read at bind time and at click time. setEditMode does not redraw, so the caller must notify
     * the adapter for checkboxes to appear.
     */
    private boolean editMode = false;
    private boolean shareMode = false;
    private boolean showFollow = true;
    /**
     * Passed with the nickname to SpanUtils.buildSingleMentionText to build the title text.
     */
    private String keyword = "";
    /**
     * The same list the ArrayAdapter was built on, so the ArrayAdapter's count and this field
     * refer to one list.
     */
    private List<Relation> relations = new ArrayList<>();
    public OnItemCheckListener checkListener;
    /**
     * Created by registerUserReceiver. It stays registered until the host activity's finish
     * listener unregisters it.
     */
    UserReceiver userReceiver;
    private boolean showDate = false;

    public ListUserAdapter(final Activity activity, final List<Relation> relations) {
        super(activity, 0, relations);
        this.relations = relations;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);

        // Each adapter instance registers its own receiver, so every new adapter adds another
        // registration until its host finishes.
        registerUserReceiver(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Any exception from unregistering is swallowed, for example when the receiver is
                // no longer registered.
                try {
                    if (null != userReceiver) {
                        ListUserAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Defaults for the shorter constructors are showFollow true, shareMode false, an empty keyword
     * and showDate false.
     */
    public ListUserAdapter(final Activity activity, final List<Relation> relations, boolean showFollow) {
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
                        ListUserAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * shareMode changes the row tap from opening the profile to starting a share. keyword is
     * highlighted in the nickname.
     */
    public ListUserAdapter(final Activity activity, final List<Relation> relations, boolean showFollow, boolean shareMode, String keyword) {
        super(activity, 0, relations);
        this.relations = relations;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
        this.showFollow = showFollow;
        this.shareMode = shareMode;
        this.keyword = keyword;

        registerUserReceiver(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (null != userReceiver) {
                        ListUserAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * showDate turns on day headers, which rely on getDate holding a numeric string.
     */
    public ListUserAdapter(final Activity activity, final List<Relation> relations, boolean showFollow, boolean shareMode, String keyword, boolean showDate) {
        super(activity, 0, relations);
        this.relations = relations;
        this.activity = (BaseActivity) activity;
        inflater = LayoutInflater.from(this.activity);
        this.showFollow = showFollow;
        this.shareMode = shareMode;
        this.keyword = keyword;
        this.showDate = showDate;

        registerUserReceiver(this.activity);

        this.activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try {
                    if (null != userReceiver) {
                        ListUserAdapter.this.activity.unregisterReceiver(userReceiver);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Relation relation = relations.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the root's layout_* attributes are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.item_list_user_new, null);

            ViewHolder holder = new ViewHolder();
            holder.wrap = (ViewGroup) convertView.findViewById(R.id.wrap);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.pic);
            holder.flagWrap = (ViewGroup) convertView.findViewById(R.id.v_flag_wrap);
            holder.titleView = (FixTouchConsumeTextView) convertView.findViewById(R.id.title);
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.follow);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.follow_ic);
            holder.followText = (TextView) convertView.findViewById(R.id.follow_txt);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_btn_check);
            holder.dateTitle = (TextView) convertView.findViewById(R.id.item_set_title);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Cleared before setChecked. Otherwise the recycled row's old listener would fire and
        // write this state into the relation the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(relation.isChecked());
        } else {
            // The hidden checkbox keeps whatever state it had; it is refreshed the next time the
            // row binds in edit mode.
            holder.checkBox.setVisibility(View.GONE);
        }

        // Captures this row's relation, so later toggles update the right entry even after the
        // view is recycled.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                relation.setChecked(buttonView.isChecked());
                if (checkListener != null) {
                    checkListener.onItemChecked(buttonView);
                }
            }
        });

        // The default avatar shows while loading and also when the load fails.
        com.bumptech.glide.Glide.with(activity).load(relation.getAvatar()).placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).crossFade().into(holder.avatar);

        if (relation != null) {
            VipHelper.showUserLevel(activity, relation, holder.flagWrap);
        }

        // The current text size is passed so the built spans match the title's size.
        holder.titleView.setText(SpanUtils.buildSingleMentionText(activity, relation.getNickname(), keyword, holder.titleView.getTextSize()));
        // This movement method makes clickable spans in the title respond to touches.
        holder.titleView.setMovementMethod(FixTouchConsumeTextView.SpanLinkMovementMethod.getInstance());
        if (StringUtils.isEmpty(relation.getSignature())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
        }
        // The text is set even when the signature is empty; the view is just hidden in that case.
        holder.descView.setText(relation.getSignature());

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
                        // waiting for a reply. For example, isFocus 0 is sent as 0, becomes 1, and
                        // the button redraws as followed. Any nonzero value flips to 0.
                        CigarApi3.UserRelationApi.followUser(activity, relation.getUid(), relation.getIsFocus());
                        relation.setIsFocus(relation.getIsFocus() == 0 ? 1 : 0);
                        ListUserAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    // Without a login, the tap only opens the login screen and leaves the follow
                    // state untouched.
                    LoginHelper.openLogin(activity);
                }
            }
        });

        holder.wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode takes precedence over share mode. Profile navigation happens only when
                // both are off.
                if (!editMode) {
                    if (!shareMode) {
                        ActivityNavigator.toUserPage(activity, relation.getUid(), relation.getNickname(), null, "typePost");
                    } else if (((BaseApplication) activity.getApplication()).isLogin()) {
                        // Passes the relation's id, not its uid, along with the nickname and
                        // avatar.
                        ActivityNavigator.startShareToUser(activity, relation.getId(), relation.getNickname(), relation.getAvatar());
                    } else {
                        LoginHelper.openLogin(activity);
                    }
                } else {
                    relation.setChecked(!relation.isChecked());
                    // The checkbox now differs from its bound state, so setChecked fires the
                    // checkbox listener above. That listener also calls checkListener, once with
                    // the checkbox and then here with the row view.
                    holder.checkBox.setChecked(relation.isChecked());
                    if (checkListener != null) {
                        checkListener.onItemChecked(v);
                    }
                }
            }
        });

        // Show the date header only on the first item of each day
        if (showDate) {
            // Finds the row's index in relations with indexOf, then compares it with the entry
            // before it.
            int postion = relations.indexOf(relation);
            if (postion != 0) {
                // getDate is parsed with Long.valueOf, which throws NumberFormatException for a
                // non-numeric string. Headers group correctly only when the list is ordered by
                // date. For example, two entries on the same day give equal labels, so the second
                // hides its header.
                String preTime = DateTimeUtils.formatDayLabel(Long.valueOf(relations.get(postion - 1).getDate()));
                String currTime = DateTimeUtils.formatDayLabel(Long.valueOf(relation.getDate()));

                if (currTime.equals(preTime)) {
                    holder.dateTitle.setVisibility(View.GONE);
                } else {
                    holder.dateTitle.setVisibility(View.VISIBLE);
                    holder.dateTitle.setText(DateTimeUtils.formatDayLabel(Long.valueOf(relation.getDate())));
                }

            } else {
                // The first entry always shows its day header.
                holder.dateTitle.setVisibility(View.VISIBLE);
                holder.dateTitle.setText(DateTimeUtils.formatDayLabel(Long.valueOf(relation.getDate())));
            }
        } else {
            // Hidden explicitly because a recycled row may still show a header from an earlier
            // bind.
            holder.dateTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ViewGroup wrap;
        CircleImageView avatar;
        ViewGroup flagWrap;
        FixTouchConsumeTextView titleView;
        TextView descView;

        LinearLayout followLayout;
        ImageView followIcon;
        TextView followText;

        CheckBox checkBox;
        TextView dateTitle;
    }

    public interface OnItemCheckListener {
        void onItemChecked(View view);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * From API 33, the receiver is registered with RECEIVER_NOT_EXPORTED, so it gets only
     * broadcasts sent from within the app.
     */
    private void registerUserReceiver(Activity activity) {
        userReceiver = new UserReceiver();
        IntentFilter intentFilter = new IntentFilter("com.welvivik.cigar.userFollow.broadcast");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(userReceiver, intentFilter);
        }
    }

    // Keeps the follow state in sync when it changes elsewhere in the app
    protected class UserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramAnonymousIntent) {
            // Assumes the intent carries extras. Missing int keys read as 0.
            Bundle localBundle = paramAnonymousIntent.getExtras();
            final int userId = localBundle.getInt("userIdExtra");
            final int userFlag = localBundle.getInt("userFlagExtra");
            final int userType = localBundle.getInt("userTypeExtra");

            // A zero user id or type is treated as missing, and the broadcast is ignored. It is
            // also ignored when the list is empty.
            if (0 != userId && 0 != userType && relations.size() > 0) {
                List removeArticleList = new ArrayList<>();

                for (Relation relation : relations) {
                    if (relation.getUid() != userId) {
                        continue;
                    }
                    // Only type 2 changes anything here: matching relations take userFlag as their
                    // follow state.
                    if (userType == 2) {
                        relation.setIsFocus(userFlag);
                    }
                }

                relations.removeAll(removeArticleList);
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
