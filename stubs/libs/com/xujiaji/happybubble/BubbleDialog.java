// Stand-in for HappyBubble (com.xujiaji.happybubble, not served by any registry): BubbleDialog,
// a dialog that shows its content view inside a BubbleLayout right above or below a clicked
// view, the bubble's pointer at the clicked view's centre.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    /**
     * Only above or below the clicked view here; HappyBubble's Position also offers LEFT and
     * RIGHT.
     */
    public enum Position {
        TOP, BOTTOM
    }

    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;
    private Position position = Position.TOP;
    private boolean calBar;
    private int offsetY;

    public BubbleDialog(Context context) {
        super(context, android.R.style.Theme_Panel);
        setCanceledOnTouchOutside(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog addContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public BubbleDialog setClickedView(View clickedView) {
        this.clickedView = clickedView;
        return this;
    }

    /** The first one given is used. */
    public BubbleDialog setPosition(Position... positions) {
        position = positions[0];
        return this;
    }

    /** The clicked view's screen position counts the status bar, the dialog's does not. */
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    /** No dimming behind the bubble. */
    public BubbleDialog setTransParentBackground() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    @Override
    public void show() {
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        if (contentView.getParent() == null) {
            bubbleLayout.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (bubbleLayout.getParent() == null) {
            setContentView(bubbleLayout);
        }
        bubbleLayout.lookUp = position == Position.BOTTOM;
        bubbleLayout.updatePadding();

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int width = bubbleLayout.getMeasuredWidth();
        int height = bubbleLayout.getMeasuredHeight();

        int[] location = new int[2];
        clickedView.getLocationOnScreen(location);
        int centreX = location[0] + clickedView.getWidth() / 2;
        int x = Math.max(0, Math.min(centreX - width / 2, dm.widthPixels - width));
        bubbleLayout.lookPosition = centreX - x;
        int y = position == Position.BOTTOM ? location[1] + clickedView.getHeight() : location[1] - height;
        y += offsetY;
        if (calBar) {
            int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                y -= getContext().getResources().getDimensionPixelSize(id);
            }
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = x;
        lp.y = y;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        super.show();
    }
}
