// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview, not served by any
// registry): makes an ImageView zoomable through its image matrix. The image is fitted to the view,
// pinch zooms between 1x and 3x, double tap toggles 1x / 2x, one finger drags a zoomed image, and a
// single tap goes to the OnViewTapListener. A drag that reaches the image's side edge lets the parent
// (a ViewPager) take the gesture.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnViewTapListener onViewTapListener;

    // What the base matrix was computed for; a change (e.g. Glide setting the loaded image) resets it.
    private Drawable lastDrawable;
    private int lastDrawableWidth, lastDrawableHeight, lastViewWidth, lastViewHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap here only toggles between 1x and 2x, while PhotoView's own double-tap
                // handling steps from 1x to 1.75x, then to 3x, then back to 1x.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            // This stub has no onFling, so a zoomed image stops the moment the finger lifts,
            // unlike PhotoView, which keeps it moving with a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atSideEdge = applyMatrix();
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                // The gesture goes back to the parent whenever the image touches either side edge,
                // whatever way the finger moves. PhotoView releases it only when the drag pushes
                // outward past that edge.
                if (atSideEdge && e2.getPointerCount() == 1 && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onPreDraw() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int drawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (drawable != lastDrawable || drawableWidth != lastDrawableWidth || drawableHeight != lastDrawableHeight
                || viewWidth != lastViewWidth || viewHeight != lastViewHeight) {
            lastDrawable = drawable;
            lastDrawableWidth = drawableWidth;
            lastDrawableHeight = drawableHeight;
            lastViewWidth = viewWidth;
            lastViewHeight = viewHeight;
            baseMatrix.reset();
            if (drawableWidth > 0 && drawableHeight > 0 && viewWidth > 0 && viewHeight > 0) {
                baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                        new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            }
            suppMatrix.reset();
            applyMatrix();
        }
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image inside the view (centred where it is smaller than the view), sets the matrix on
     * the view and returns true when the image sits at its left or right edge.
     */
    private boolean applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, lastDrawableWidth, lastDrawableHeight);
        drawMatrix.mapRect(displayRect);

        float dx = 0, dy = 0;
        if (displayRect.height() <= lastViewHeight) {
            dy = (lastViewHeight - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < lastViewHeight) {
            dy = lastViewHeight - displayRect.bottom;
        }
        boolean atSideEdge = true;
        if (displayRect.width() <= lastViewWidth) {
            dx = (lastViewWidth - displayRect.width()) / 2 - displayRect.left;
        } else if (displayRect.left >= 0) {
            dx = -displayRect.left;
        } else if (displayRect.right <= lastViewWidth) {
            dx = lastViewWidth - displayRect.right;
        } else {
            atSideEdge = false;
        }
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        return atSideEdge;
    }
}
