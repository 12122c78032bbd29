// Stand-in (stubs/): part of the PhotoView replacement (com.bm.library.PhotoView).
package photo;

import android.graphics.RectF;

/**
 * Part of the PhotoView stand-in (a zoomable ImageView library not served here): where an image
 * was drawn on screen, taken by PhotoView.q0 and used as the start or end of its zoom animations.
 */
public class PhotoViewState {
    /** The drawn image's bounds in screen pixels. */
    public final RectF imageRect;

    public PhotoViewState(RectF imageRect) {
        this.imageRect = imageRect;
    }
}
