/*
 * Static helpers for view and screen geometry and for switching tab highlights. The measure
 * methods run a measure pass only while the view reports a size of 0. The visible-area methods
 * read the decor view's visible display frame, which is the part of the window not covered by
 * system windows. dpToPx stores the display density in a shared static field on first use and
 * reuses it afterwards.
 */
package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yzl.ciger.R;

import lib.text.format.StringResources;

public class DisplayUtils {

    /**
     * dpToPx reads the display metrics only while this is 0, so the first density read is kept for
     * later calls.
     */
    public static double density;

    /**
     * 测量view的高度
     * @param context the context. 上下文
     * @param view  the view. 需要测量的view
     * @return 需要的高度(px)
     */
    public static final int measureHeight(Context context, View view) {
        // A measured height of 0 is taken as "not yet measured", so a view that really measures to
        // 0 is measured again on every call.
        if (view.getMeasuredHeight() == 0) {
            // UNSPECIFIED with size 0 places no limit, so the result is the height the content
            // asks for, not one bounded by a parent.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
        }
        return view.getMeasuredHeight();
    }

    /**
     * 测量view的宽度(px)
     * @param context the context. 上下文
     * @param view  the view. 需要测量的view
     * @return 需要的宽度
     */
    public static final int measureWidth(Context context, View view) {
        // Same rule as measureHeight: a width of 0 triggers an unbounded measure pass.
        if (view.getMeasuredWidth() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
        }
        return view.getMeasuredWidth();
    }

    /**
     * 获取界面可视部分距离屏幕顶部的位置.
     * @param activity the activity. 当前界面.
     * @return 可视部分距离屏幕顶部的位置
     */
    public static final int getVisibleTop(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 获取屏幕可见的高度.
     * @param activity the activity. 当前界面.
     * @return 可见的高度
     */
    public static final int getVisibleHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    /**
     * 获取屏幕可见的宽度.
     * @param activity the activity. 当前界面.
     * @return 可见的宽度
     */
    public static final int getVisibleWidth(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }

    /**
     * Each child of layout must contain a view tagged "divider" and a TextView tagged "txt", or
     * findViewWithTag returns null and this throws. The current tab is reset first, so when
     * selectIndex equals currentIndex that tab still ends up selected.
     */
    public static final void selectTab(Context context, ViewGroup layout, int selectIndex, int currentIndex) {
        layout.getChildAt(currentIndex).findViewWithTag("divider").setVisibility(View.INVISIBLE);
        setTextStyle(context, (TextView) layout.getChildAt(currentIndex).findViewWithTag("txt"),
                R.style.tab_normal);

        layout.getChildAt(selectIndex).findViewWithTag("divider").setVisibility(View.VISIBLE);
        setTextStyle(context, (TextView) layout.getChildAt(selectIndex).findViewWithTag("txt"),
                R.style.tab_cur);
    }

    /**
     * Works like selectTab but uses the title-bar text styles.
     */
    public static final void selectTitleBarTab(Context context, ViewGroup layout, int selectIndex, int currentIndex) {
        layout.getChildAt(currentIndex).findViewWithTag("divider").setVisibility(View.INVISIBLE);
        setTextStyle(context, (TextView) layout.getChildAt(currentIndex).findViewWithTag("txt"),
                R.style.titlebar_tab_normal);

        layout.getChildAt(selectIndex).findViewWithTag("divider").setVisibility(View.VISIBLE);
        setTextStyle(context, (TextView) layout.getChildAt(selectIndex).findViewWithTag("txt"),
                R.style.titlebar_tab_cur);
    }

    public static final void setTextStyle(Context context, TextView text, int resid) {
        // Below API 23 only the two-argument setTextAppearance exists; from M on the
        // single-argument form is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            text.setTextAppearance(context, resid);
        } else {
            text.setTextAppearance(resid);
        }
    }

    /**
     * Screen width int.
     *
     * @param activity the activity
     * @return the int
     */
    public static final int getScreenWidth(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Gets string width.
     *
     * @param context    the context
     * @param str        the str
     * @return the string width
     */
    public static final float getStringWidth(Context context, String str) {
        return StringResources.measureText(context, str);
    }

    /**
     * Screen height int.
     *
     * @param activity the activity
     * @return the int
     */
    public static final int getScreenHeight(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    public static final int dpToPx(Activity activity, int dp) {
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        // The cast truncates: with a density of 1.5, 5 dp gives 7.5 and returns 7.
        return (int) (dp * density);
    }
}
