/*
 * Robolectric tests of ViewPager's layout and drag handling. pager() builds a two-page pager on an
 * activity context and lays it out through layout(), which forces a 300 by 400 size. touch() feeds
 * it single-pointer events at y 50. One test adds a third page and checks where it is placed; the
 * other drags, cancels and checks where the scroll settles.
 */
package com.aldevex.apkexport.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTest {

    /** A pager of two pages, 300 x 400, laid out. */
    static ViewPager pager() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(a, null);
        pager.addView(new TextView(a));
        pager.addView(new TextView(a));
        layout(pager);
        return pager;
    }

    static void layout(ViewPager pager) {
        pager.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 400);
    }

    static void touch(ViewPager pager, int action, float x) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50, 0));
    }

    @Test
    public void pageAddedAtTheSameSizeIsLaidOut() {
        ViewPager pager = pager();
        TextView page = new TextView(pager.getContext());
        pager.addView(page);
        layout(pager);
        // The third page sits at index 2, so its left edge is 2 × 300 = 600, and it takes the
        // pager's full width.
        assertEquals(600, page.getLeft());
        assertEquals(300, page.getWidth());
    }

    @Test
    public void dragTakenAwayMidWaySettlesOnAPage() {
        ViewPager pager = pager();
        touch(pager, MotionEvent.ACTION_DOWN, 200);
        touch(pager, MotionEvent.ACTION_MOVE, 100);
        assertEquals(100, pager.getScrollX());
        touch(pager, MotionEvent.ACTION_CANCEL, 100);
        // Runs a second of the main looper's queued work, and computeScroll then applies the
        // settled position, which is expected back on the first page at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        assertEquals(0, pager.getScrollX());
    }
}
