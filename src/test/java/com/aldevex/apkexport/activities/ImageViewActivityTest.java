package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.VISIBLE, a.photoView.getVisibility());
        assertEquals(View.GONE, a.thumbnailView.getVisibility());
        assertEquals(1f, a.photoView.currentScale(), 0.01f);

        // A tap on the large view animates back to the thumbnail and ResetViewsRunnable swaps the views.
        a.photoView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.GONE, a.photoView.getVisibility());
        assertEquals(View.VISIBLE, a.thumbnailView.getVisibility());
        // Its last frame drew the image where the thumbnail shows it.
        RectF shown = PhotoView.q0(a.photoView).imageRect, thumb = a.photoInfo.imageRect;
        assertEquals(thumb.left, shown.left, 1f);
        assertEquals(thumb.top, shown.top, 1f);
        assertEquals(thumb.width(), shown.width(), 1f);
    }

    @Test
    public void backFromLargeViewReturnsToThumbnailThenLeaves() {
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        a.thumbnailView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoView.ANIM_MS + 50));
        assertEquals(View.VISIBLE, a.thumbnailView.getVisibility());
        assertEquals(false, a.isFinishing());
        a.onBackPressed();
        assertEquals(true, a.isFinishing());
    }
}
