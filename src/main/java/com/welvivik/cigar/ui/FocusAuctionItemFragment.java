/*
 * Shows one focus item as a banner image with two title lines and a colored status label, and
 * routes a tap on the image through ActivityNavigator.routeShareAction using the item's command
 * fields. newInstance stores the item in the arguments under "focusItem" and onCreate reads it
 * back, so the fragment has to be created through newInstance or given that argument some other
 * way.
 */
package com.welvivik.cigar.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.yzl.ciger.R;

public class FocusAuctionItemFragment extends BaseFragment {

    /**
     * Set in onCreate and read by onCreateView and the click listener.
     */
    private FocusItem item;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (FocusItem)getArguments().getSerializable("focusItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus_auction_item, container, false);
        ImageView focus_item = (ImageView)view.findViewById(R.id.focus_item);
        // Sizes the image to the full screen width and half that height, a 2:1 banner; on a
        // 1080-pixel-wide screen that gives 1080 by 540.
        int width = DisplayUtils.getScreenWidth(getActivity());

        int height = width/2;
        ViewGroup.LayoutParams layoutParams = focus_item.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        // Image load errors are ignored, so the text fields are still filled and the view is
        // returned.
        try {
            Glide.with(getActivity()).load(item.getPicurl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default_big).into(focus_item);
        } catch (Exception e) {
        }
        TextView focus_title = (TextView)view.findViewById(R.id.focus_title);
        focus_title.setText(item.getTitle());
        TextView focus_title2 = (TextView)view.findViewById(R.id.focus_title2);
        focus_title2.setText(item.getTitle2());
        TextView focus_status = (TextView)view.findViewById(R.id.focus_status);
        focus_status.setText(item.getTimeStatus());
        // Each of three fixed status strings gets its own color; any other status keeps the
        // layout's default text color.
        if(item.getTimeStatus().equals("预展中")){
            focus_status.setTextColor(Color.parseColor("#28b4f1"));
        }else if(item.getTimeStatus().equals("拍卖中")){
            focus_status.setTextColor(Color.parseColor("#ff0000"));
        }else if(item.getTimeStatus().equals("已结束")){
            focus_status.setTextColor(Color.parseColor("#999999"));
        }

        focus_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.routeShareAction(getActivity(), item.getExectype(), item.getExeccmd(), item.getContype(), item.getTitle(),item.getHtmlShareData());
            }
        });
        return view;
    }

    /**
     * Packs the item under the same key onCreate reads; the item has to be Serializable to travel
     * in the Bundle.
     */
    public static FocusAuctionItemFragment newInstance(FocusItem item) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("focusItem", item);

        FocusAuctionItemFragment fragment = new FocusAuctionItemFragment();

        fragment.setArguments(arguments);
        return fragment;
    }
}
