/*
 * Builds pager pages for NotifyMsg.Relate entries, reusing the banner item layout but showing only
 * its picture frame with a center-cropped Glide image. Tapping a page looks up its entry again and
 * passes its execution type, command, content type, title and share data to
 * ActivityNavigator.routeShareAction.
 */
package com.welvivik.cigar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.model.NotifyMsg;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import java.util.ArrayList;

public class FocusPageAdapter extends PagerAdapter {

    ArrayList<NotifyMsg.Relate> relates = new ArrayList<NotifyMsg.Relate>();
    Context context;

    public FocusPageAdapter(ArrayList<NotifyMsg.Relate> relates, Context context) {
        this.relates = relates;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view returned by instantiateItem, which also serves as the page key.
        container.removeView((ViewGroup)object);
    }

    @Override
    public int getCount() {
        return relates.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Same layout as the banner pager; the video frame keeps whatever visibility the layout
        // defines.
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_list_banner, null);

        final NotifyMsg.Relate relate = relates.get(position);
        ViewGroup imgWrap = (ViewGroup) itemView.findViewById(R.id.imgWrap);
        ImageView img = (ImageView) itemView.findViewById(R.id.img);
        imgWrap.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(relate.getPicurl())
                .centerCrop()
                .into(img);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from the list at tap time, using the position captured when
                // the page was created.
                NotifyMsg.Relate bann = relates.get(position);
                ActivityNavigator.routeShareAction(context,
                        bann.getExectype(),
                        bann.getExeccmd(),
                        bann.getContype(),
                        bann.getTitle(),
                        bann.getHtmlShareData());
            }
        });

        container.addView(itemView);
        return itemView;
    }

}
