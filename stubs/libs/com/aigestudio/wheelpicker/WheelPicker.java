// Stand-in for WheelPicker (com.aigestudio.wheelpicker, not served by any registry): a vertical
// wheel of items, dragged or flung, that settles with one item in the middle (the selected one).
// Curved mode draws the items as on a turning drum.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private List data = new ArrayList();
    private OnItemSelectedListener listener;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF333333;
    private boolean curved;
    /** Scroll position in items: the item at the centre is Math.round(position). */
    private float position;
    private int selected;
    private float lastY;

    /**
     * Only the base View sees attrs here. Wheel attributes set in layout XML, such as data, item
     * text size or curved, are ignored in this stub, unlike the library's WheelPicker, which reads
     * them. Text size, colours and the seven visible items are fixed.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setData(List data) {
        this.data = data;
        setSelectedItemPosition(Math.min(selected, Math.max(data.size() - 1, 0)));
        requestLayout();
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        this.position = position;
        selected = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return clamp(Math.round(position));
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(data.size() - 1, index));
    }

    private float itemHeight() {
        return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + (int) paint.getTextSize();
        int height = (int) ((fm.descent - fm.ascent) * 1.6f * VISIBLE_ITEMS);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centreY = getHeight() / 2f;
        float radius = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int from = clamp((int) Math.floor(position) - VISIBLE_ITEMS);
        int to = clamp((int) Math.ceil(position) + VISIBLE_ITEMS);
        for (int i = from; i <= to && i < data.size(); i++) {
            float dy = (i - position) * itemHeight;
            float y = centreY + dy;
            float scale = 1;
            if (curved) {
                double angle = dy / radius;
                if (Math.abs(angle) >= Math.PI / 2) {
                    continue;
                }
                y = centreY + (float) (radius * Math.sin(angle));
                scale = (float) Math.cos(angle);
            }
            paint.setColor(Math.abs(dy) < itemHeight / 2 ? selectedItemTextColor : itemTextColor);
            canvas.save();
            canvas.translate(getWidth() / 2f, y);
            canvas.scale(1, scale);
            canvas.drawText(String.valueOf(data.get(i)), 0, baseline, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                position -= (event.getY() - lastY) / itemHeight();
                position = Math.max(0, Math.min(data.size() - 1, position));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int startY = Math.round(position * itemHeight());
                scroller.fling(0, startY, 0, (int) -tracker.getYVelocity(), 0, 0, 0,
                        (int) (Math.max(data.size() - 1, 0) * itemHeight()));
                tracker.recycle();
                tracker = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY() / itemHeight();
            invalidate();
            return;
        }
        if (data.isEmpty()) {
            return;
        }
        int target = getCurrentItemPosition();
        int from = Math.round(position * itemHeight());
        int to = Math.round(target * itemHeight());
        if (from != to) {
            // settle on the nearest item
            scroller.startScroll(0, from, 0, to - from, 200);
            invalidate();
        } else if (target != selected || position != target) {
            position = target;
            selected = target;
            if (listener != null) {
                listener.onItemSelected(this, data.get(target), target);
            }
        }
    }
}
