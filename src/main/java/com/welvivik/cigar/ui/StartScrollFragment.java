/*
 * Shows one page of a three-page intro sequence. newInstance stores the page position in the
 * arguments bundle, onCreate reads it back, and onCreateView uses it to choose the page image.
 * Only position 2 shows the button; its click opens MainActivity and finishes the hosting
 * activity.
 */
package com.welvivik.cigar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvivik.cigar.list.BaseFragment;
import com.yzl.ciger.R;

public class StartScrollFragment extends BaseFragment {

    /** Key for getArguments().getInt(). The position of the page. */
    public static final String EXTRA_INDEX = "INDEX";

    /**
     * Read from the arguments in onCreate; positions 0, 1 and 2 select start1, start2 and start3.
     */
    private int index;// 位置

    /**
     * Convenience method to create a new instance of {@link StartScrollFragment} with the given
     * parameters.
     */
    public static StartScrollFragment newInstance(int index) {
        // Keeping the index in the arguments bundle, not a constructor field, lets the framework
        // hand it back when it recreates the fragment.
        final Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        final StartScrollFragment f = new StartScrollFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EXTRA_INDEX可以让各个引导界面知道自己的位置（EXTRA_INDEX），并做不同的布局：
        index = getArguments().getInt(EXTRA_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_start_scroll, container, false);
        final ImageView addItem = (ImageView) view.findViewById(R.id.focus_item);

        final ImageButton addBtn = (ImageButton) view.findViewById(R.id.focus_btn);

        // 如果是最后一个引导图片，则显示按钮图片，并响应点击事件跳到MainActivity中
        int res = R.drawable.start1;
        // Any position outside 0 to 2 keeps the start1 default assigned just above.
        switch (index) {
            case 0:
                res = R.drawable.start1;
                break;
            case 1:
                res = R.drawable.start2;
                break;
            case 2:
                res = R.drawable.start3;
                break;
        }
        try {
            addItem.setImageResource(res);
        } catch (Exception e) {
        }

        // Only the last page makes the button visible; other pages leave it as the layout defines
        // it.
        if (index == 2) {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(i);
                    // Finishing the intro activity means Back from MainActivity does not return to
                    // these pages.
                    getActivity().finish();
                }
            });
        }

        return view;
    }
}
