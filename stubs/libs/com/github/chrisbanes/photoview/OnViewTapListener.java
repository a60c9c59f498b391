// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by any registry): the callback
// for a single tap on the image view, with the tap position in the view.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
