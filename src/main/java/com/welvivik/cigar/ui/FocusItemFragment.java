/*
 * Shows one focus item as an image that fills its container, and routes a tap through
 * ActivityNavigator.routeShareAction using the item's command fields. The item travels through the
 * fragment arguments under "focusItem": newInstance writes it and onCreate reads it.
 */
package com.welvivik.cigar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.list.BaseFragment;
import com.welvivik.cigar.model.FocusItem;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

public class FocusItemFragment extends BaseFragment {

    private FocusItem item;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (FocusItem)getArguments().getSerializable("focusItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus_item, container, false);
        ImageView focus_item = (ImageView)view.findViewById(R.id.focus_item);
        // Unlike the auction variant, the image takes its parent's size instead of a computed 2:1
        // size, and no text views are filled.
        ViewGroup.LayoutParams layoutParams = focus_item.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Load failures are ignored, so the view and its click handler are still returned.
        try {
            Glide.with(getActivity()).load(item.getPicurl()).crossFade().centerCrop().placeholder(R.drawable.ic_loading_default_big).into(focus_item);
        } catch (Exception e) {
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
     * The key written here has to match the one onCreate reads.
     */
    public static FocusItemFragment newInstance(FocusItem item) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("focusItem", item);

        FocusItemFragment fragment = new FocusItemFragment();

        fragment.setArguments(arguments);
        return fragment;
    }
}
