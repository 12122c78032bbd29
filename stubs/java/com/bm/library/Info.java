// Stand-in (stubs/): part of the PhotoView replacement (com.bm.library.PhotoView).
package com.bm.library;

import android.graphics.RectF;

/**
 * Part of the PhotoView stand-in (a zoomable ImageView library not served here): where an image
 * was drawn on screen, taken by PhotoView.getImageViewInfo and used as the start or end of its
 * zoom animations.
 */
public class Info {
    /** The drawn image's bounds in screen pixels. */
    public final RectF imageRect;

    public Info(RectF imageRect) {
        this.imageRect = imageRect;
    }
}
