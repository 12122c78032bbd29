/*
 * Drives ImageViewActivity through its zoom cycle under Robolectric. A click on the thumbnail
 * swaps in the PhotoView, and a tap or the back key animates back and restores the thumbnail. Each
 * step idles the main looper for the animation length, so the end callback runs before the
 * visibility checks.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bm.library.PhotoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void thumbnailZoomsInAndBackRestoresIt() {
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        a.thumbnailView.performClick();
        // Idles for PhotoView.ANIM_MS plus a 50 ms margin so the animation's last posted step has
        // run. Asserting right after the click would still see the old visibilities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.VISIBLE, a.photoView.getVisibility());
        assertEquals(View.GONE, a.thumbnailView.getVisibility());

        // A tap on the large view animates back to the thumbnail and ResetViewsRunnable swaps the views.
        a.photoView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.GONE, a.photoView.getVisibility());
        assertEquals(View.VISIBLE, a.thumbnailView.getVisibility());
    }

    @Test
    public void backFromLargeViewReturnsToThumbnailThenLeaves() {
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        a.thumbnailView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        // The first back press only leaves the large view, so isFinishing stays false. Only a
        // second press, made on the thumbnail, finishes the activity.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.VISIBLE, a.thumbnailView.getVisibility());
        assertEquals(false, a.isFinishing());
        a.onBackPressed();
        assertEquals(true, a.isFinishing());
    }
}
