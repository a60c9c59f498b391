/*
 * Fills a ListView with topic rows. Each row shows the topic name, a hot or recommended badge, and
 * either a heat count or a follow button, depending on the showHot and showFollow flags. The
 * context must be a BaseActivity. Each constructor registers a TopicReceiver on that activity and
 * adds a finish listener that unregisters it. The receiver applies follow or hot changes sent by
 * broadcast to matching topics and then refreshes the list. Tapping follow requires a login and a
 * passing NetworkUtils check. It then sends the follow request, flips the local follow flag and
 * restyles the button at once, while tapping the row opens the topic detail screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.cigar.BaseApplication;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.Topic;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.LoginHelper;
import com.welvivik.cigar.ui.utils.NetworkUtils;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class ListTopicAdapter extends ArrayAdapter<Topic> {


    /**
     * The constructors cast the context to BaseActivity, which throws ClassCastException for any
     * other context type.
     */
    private BaseActivity activity;


    /**
     * When true, the row shows the heat count and hides the follow button, whatever showFollow
     * says. The first constructor leaves both flags at their defaults: false here, true for
     * showFollow.
     */
    private Boolean showHot = false;

    private   Boolean showFollow = true;

    /**
     * The receiver edits Topic objects found here. They are the same objects handed to super, so
     * getItem returns the edited state on the next getView.
     */
    private List<Topic> topics = new ArrayList<Topic>();


    public ListTopicAdapter(Context context, List<Topic> data) {
        // A resource id of 0 is fine because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0,data);

        topics = data;
        activity = (BaseActivity)context;

        // Each adapter instance registers its own receiver. The receiver must be created before
        // the finish listener can unregister it.
        registerTopicReceiver(activity);

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // Any such exception is caught, so a second unregister attempt does no harm.
        activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try{

                    if(receiver!=null)
                    activity.unregisterReceiver(receiver);

                }catch (Exception ex){


                }
            }
        });

    }

    /**
     * This works like the two-argument constructor but sets the display flags first. Both flags
     * are read only in getView, so they apply to every row drawn afterward.
     */
    public ListTopicAdapter(Context context, List<Topic> data,boolean showHot,boolean showFollow) {
        super(context, 0,data);

        topics = data;
        activity = (BaseActivity)context;
        this.showHot = showHot;
        this.showFollow = showFollow;

        registerTopicReceiver(activity);

        activity.addOnFinishLitener(new BaseActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                try{
                    if(receiver!=null)
                        activity.unregisterReceiver(receiver);

                }catch (Exception ex){


                }
            }
        });

    }


    /**
     * Holds the row's child views and is stored as the convertView tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout container;
        TextView tagText;
        TextView tagIcon;
        LinearLayout hotWrap;
        TextView hotText;
        LinearLayout follow;
        ImageView followIcon;
        TextView followText;
        View divider;
    }


    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {


        ViewHolder holder;
        // topic is final so the click listeners created below can refer to it.
        final Topic topic = getItem(position);

        // ListView passes back an old row as convertView when one is free. A new row is inflated
        // and tagged only when there is none to reuse.
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_topic_new,null);
            holder= new ViewHolder();

            holder.container = (RelativeLayout) convertView.findViewById(R.id.wrap);
            holder.tagText = (TextView) convertView.findViewById(R.id.btn_tag_txt);
            holder.tagIcon = (TextView) convertView.findViewById(R.id.btn_tag_icon);
            holder.hotWrap = (LinearLayout) convertView.findViewById(R.id.hot_wrap);
            holder.hotText = (TextView) convertView.findViewById(R.id.hot_txt);
            holder.follow = (LinearLayout) convertView.findViewById(R.id.follow);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.follow_ic);
            holder.followText = (TextView)convertView.findViewById(R.id.follow_txt);
            holder.divider = (View)convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        }else{

            holder = (ViewHolder)convertView.getTag();
        }

        // holder is assigned in both branches and so cannot be captured by the anonymous listener.
        // This final copy lets onClick restyle the follow views of this row.
        final ViewHolder followHolder = holder;


        //set content
        holder.tagText.setText(topic.getTopicname());
        // The hot badge wins over the recommended one: a topic with ishot 1 and iscommend 1 shows
        // the hot badge. A topic with neither has its badge hidden.
        if (topic.getIshot() == 1) {

            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setBackgroundResource(R.drawable.ic_topic_icon_hot);
            holder.tagIcon.setText(activity.getResources().getString(R.string.topic_icon_txt_hot));

        } else if (topic.getIscommend() == 1) {

            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setBackgroundResource(R.drawable.ic_topic_icon_recommend);
            holder.tagIcon.setText(activity.getResources().getString(R.string.topic_icon_txt_recommend));

        } else {

            holder.tagIcon.setVisibility(View.GONE);

        }


        if (showHot) {
            holder.follow.setVisibility(View.GONE);
            // With hotnum 0 the heat area is hidden. With hotnum 12 it shows 12 followed by the
            // hot_tale string.
            holder.hotWrap.setVisibility(topic.getHotnum()==0?View.GONE:View.VISIBLE);
            holder.hotText.setText( topic.getHotnum() +  activity.getResources().getString(R.string.hot_tale));
        }else {
            if(showFollow) {

                holder.follow.setVisibility(View.VISIBLE);
                // The button's icon, text and colour all come from isFollows: 1 means followed,
                // and any other value means not followed.
                updateFollowState((topic.getIsFollows()==1) ?true:false,holder.followIcon,holder.followText);

            }else{

                holder.follow.setVisibility(View.GONE);
                holder.hotWrap.setVisibility(View.GONE);
            }
        }

        // The listener is attached on every bind, even when the follow button is hidden.
        // Reattaching it keeps recycled rows tied to their current topic.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first. A user who is not logged in gets the login prompt,
                // and the network check is skipped.
                if(((BaseApplication)activity.getApplication()).isLogin()){

                    if(NetworkUtils.isWifiAvailable(activity)){

                        // The request is sent and the local state is flipped right away, without
                        // waiting for a result.
                        CigarApi3.TopicApi.followTopic(activity,topic);
                        // This toggles between 0 and 1. A topic with isFollows 0 becomes 1, and 1
                        // becomes 0.
                        topic.setIsFollows((topic.getIsFollows() == 0)?1:0);
                        updateFollowState((topic.getIsFollows() == 1) ?true:false,followHolder.followIcon,followHolder.followText);

                    }else{

                        // When the NetworkUtils check fails, the follow state is left unchanged
                        // and only a tip dialog is shown.
                        new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white, R.string.tip_load_wifi_failure, true);

                    }


                }else{
                    LoginHelper.showLoginConfirmDialog(activity);
                }
            }
        });


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The topic's id and name are passed on to the detail screen.
                ActivityNavigator.openTopicDetail(activity,topic.getId(),topic.getTopicname());


            }
        });

        return  convertView;

    }




    /**
     * This sets the icon, the label and the text colour from one flag, so every path shows the
     * same followed or not-followed look.
     */
    private void updateFollowState(boolean isFollow,ImageView icon,TextView txt){

        icon.setBackgroundResource((isFollow)? R.drawable.ic_fans_added:R.drawable.ic_fans_add);
        txt.setText((isFollow)?R.string.followed:R.string.add_follow);
        txt.setTextColor(activity.getResources().getColor((isFollow)?R.color.color_999999:R.color.color_9dcc64));

    }
/**
 * This is set by registerTopicReceiver and read by the finish listener to unregister. It holds the
 * receiver registered by this adapter instance.
 */
TopicReceiver receiver;
    private void registerTopicReceiver(Activity activity) {
        receiver = new TopicReceiver();
        IntentFilter intentFilter = new IntentFilter("com.welvivik.cigar.topicStateChange.broadcast");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 and limits delivery to broadcasts from
        // this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * This runs for each broadcast with the topic state change action. It edits the topics in
     * place and then redraws the list.
     */
    protected class TopicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras must carry a Topic under topicExtra and a type under topicTypeExtra. A
            // missing type reads as 0, which is ignored below.
            Bundle bundle = intent.getExtras();
            Topic topic = (Topic)bundle.get("topicExtra");
            int topicType = bundle.getInt("topicTypeExtra");

            // A null topic, a type of 0 or an empty list leaves everything unchanged and skips the
            // refresh.
            if(topic!=null&&topicType!=0&& topics.size()>0){

                for(Topic t:topics){

                    // Topics are matched by id only, so every entry in the list with that id is
                    // updated.
                    if(t.getId() == topic.getId()){

                        // Type 2 copies the broadcast topic's follow state. Type 1 marks the topic
                        // hot and adds one to its count, so a hotnum of 7 becomes 8. Any other
                        // type changes nothing.
                        switch (topicType){
                            // follow state changed
                            case 2:
                                    t.setIsFollows(topic.getIsFollows());
                                break;
                            // topic marked hot
                            case 1:
                                t.setIsHoted(1);
                                t.setHotnum(t.getHotnum()+1);
                                break;
                        }

                    }

                }

                // This runs once after the loop, even when no id matched or the type was not
                // handled.
                notifyDataSetChanged();

            }


        }
    }

}
