// Stand-in for HappyBubble (com.xujiaji.happybubble, not served by any registry): BubbleLayout,
// a frame drawn as a rounded bubble with a shadow and a pointer ("look") on its top or bottom
// edge; BubbleDialog sets which edge and where along it.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

/**
 * The pointer can only sit on the top or bottom edge here, chosen by the package-private lookUp
 * and lookPosition that BubbleDialog writes; HappyBubble's BubbleLayout can also draw it on the
 * left or right edge and takes it through setLook.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int bubbleColor = Color.WHITE;
    private int shadowColor = Color.GRAY;
    private int shadowX;
    private int shadowY;
    private final int shadowRadius;
    private final int radius;
    private final int bubblePadding;
    private int lookLength;
    private int lookWidth;
    /** Pointer on the top edge (bubble below the clicked view) or on the bottom edge. */
    boolean lookUp;
    /** Pointer centre from the left edge, -1 for the middle. */
    int lookPosition = -1;

    public BubbleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // shadow layers need software drawing
        shadowRadius = Util.dpToPx(context, 3);
        radius = Util.dpToPx(context, 6);
        bubblePadding = Util.dpToPx(context, 8);
        lookLength = Util.dpToPx(context, 10);
        lookWidth = Util.dpToPx(context, 14);
        updatePadding();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public void setShadowX(int x) {
        shadowX = x;
        updatePadding();
    }

    public void setShadowY(int y) {
        shadowY = y;
        updatePadding();
    }

    public void setLookLength(int length) {
        lookLength = length;
        updatePadding();
    }

    public void setLookWidth(int width) {
        lookWidth = width;
        invalidate();
    }

    void updatePadding() {
        int edge = edge() + bubblePadding;
        setPadding(edge, edge + (lookUp ? lookLength : 0), edge, edge + (lookUp ? 0 : lookLength));
        invalidate();
    }

    private int edge() {
        return shadowRadius + Math.max(Math.abs(shadowX), Math.abs(shadowY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int edge = edge();
        float l = edge;
        float r = getWidth() - edge;
        float t = edge + (lookUp ? lookLength : 0);
        float b = getHeight() - edge - (lookUp ? 0 : lookLength);
        float half = lookWidth / 2f;
        float cx = lookPosition < 0 ? getWidth() / 2f : lookPosition;
        cx = Math.max(l + radius + half, Math.min(r - radius - half, cx));

        path.reset();
        path.moveTo(l + radius, t);
        if (lookUp) {
            path.lineTo(cx - half, t);
            path.lineTo(cx, t - lookLength);
            path.lineTo(cx + half, t);
        }
        path.lineTo(r - radius, t);
        path.quadTo(r, t, r, t + radius);
        path.lineTo(r, b - radius);
        path.quadTo(r, b, r - radius, b);
        if (!lookUp) {
            path.lineTo(cx + half, b);
            path.lineTo(cx, b + lookLength);
            path.lineTo(cx - half, b);
        }
        path.lineTo(l + radius, b);
        path.quadTo(l, b, l, b - radius);
        path.lineTo(l, t + radius);
        path.quadTo(l, t, l + radius, t);
        path.close();

        paint.setColor(bubbleColor);
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        canvas.drawPath(path, paint);
    }
}
