/*
 * Robolectric tests of the app's custom widgets, each built in a real screen or from attributes:
 * DoubleSeekBar from the filter dialog layout and from a bare attribute set, the ViewPager inside
 * AppDetailActivity, MyWebView's scroll thumb, and a preference row of SettingActivity. activity()
 * gives a plain set-up activity as a context. detail() runs StandInDevice.installAll() before it
 * launches AppDetailActivity with label, package and APK path extras. touch() sends single-pointer
 * events.
 */
package com.aldevex.apkexport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppSettings;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.AppDetailActivity;
import com.aldevex.apkexport.activities.SettingActivity;

import device.StandInDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static AppDetailActivity detail() {
        StandInDevice.installAll();
        return Robolectric.buildActivity(AppDetailActivity.class, new Intent().putExtra("label", "Alpha Notes")
                .putExtra("pkg", StandInDevice.ALPHA).putExtra("pkgdir", StandInDevice.apk("alpha.apk").getPath())).setup().get();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void sdkBarOfTheFilterDialogKeepsItsSizeWhenAskedUnspecified() {
        View dialog = LayoutInflater.from(activity()).inflate(R.layout.dialog_main_filter, null);
        DoubleSeekBar bar = dialog.findViewById(R.id.filterSeekTargetSdk);
        // AT_MOST 1000 gives the bar's own size as a reference; the UNSPECIFIED pass below must
        // return the same width and height, and a height above 0.
        bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        int width = bar.getMeasuredWidth(), height = bar.getMeasuredHeight();
        // The dialog's ScrollView asks for the height with UNSPECIFIED and no size.
        bar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(width, bar.getMeasuredWidth());
        assertEquals(height, bar.getMeasuredHeight());
        assertTrue(height > 0);
    }

    @Test
    public void sdkBarWithoutThumbTargetSizesIsBuilt() {
        // Only maxValue is set, so the thumb sizes must come from defaults and still be positive.
        DoubleSeekBar bar = new DoubleSeekBar(activity(), Robolectric.buildAttributeSet().addAttribute(R.attr.maxValue, "35").build());
        assertTrue(bar.thumbWidth > 0 && bar.thumbHeight > 0);
    }

    @Test
    public void detailPagerLaysOutAPageAddedAtTheSameSize() {
        ViewPager pager = detail().viewPager;
        int width = pager.getWidth();
        TextView page = new TextView(pager.getContext());
        pager.addView(page);
        pager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pager.getHeight(), MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        // pageCount 7 after one addition means the screen had 6 pages, so the new page is at index
        // 6 and its left edge is 6 × width.
        assertEquals(6 * width, page.getLeft());
        assertEquals(width, page.getWidth());
        assertEquals(7, pager.pageCount);
    }

    @Test
    public void detailPagerDragCancelledMidWaySettlesOnAPage() {
        ViewPager pager = detail().viewPager;
        touch(pager, MotionEvent.ACTION_DOWN, 300, 50);
        // The second move passes the slop and the pager takes the drag from the page.
        touch(pager, MotionEvent.ACTION_MOVE, 250, 50);
        touch(pager, MotionEvent.ACTION_MOVE, 200, 50);
        touch(pager, MotionEvent.ACTION_MOVE, 150, 50);
        // The moves total 300 − 150 = 150 px, and the scroll equals all of it, so the distance
        // covered before the slop was passed is not lost.
        assertEquals(150, pager.getScrollX());
        touch(pager, MotionEvent.ACTION_CANCEL, 150, 50);
        // After the cancel, a second of looper time lets the settle run; computeScroll applies its
        // end, which is expected at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        assertEquals(0, pager.getScrollX());
    }

    @Test
    public void webThumbDragsWhenThePageIsAtItsEnd() {
        // A page of 5000 px in a 1000 px view.
        MyWebView web = new MyWebView(activity(), null) {
            @Override
            protected int computeVerticalScrollRange() {
                return 5000;
            }

            @Override
            protected int computeVerticalScrollExtent() {
                return getHeight();
            }

            @Override
            protected int computeVerticalScrollOffset() {
                return getScrollY();
            }
        };
        // The page's frame is set as layout would (Robolectric's WebView keeps none from layout).
        web.setRight(500);
        web.setBottom(1000);
        // 4000 is the range 5000 minus the extent 1000, so the page is at its end. The thumb is
        // then 1000 × 1000 / 5000 = 200 px long and starts at 1000 × 4000 / 5000 = 800, so the
        // touch at y 900 near the right edge lands on it.
        web.scrollTo(0, 4000);
        touch(web, MotionEvent.ACTION_DOWN, 490, 900);
        touch(web, MotionEvent.ACTION_MOVE, 490, 700);
        // Dragging the thumb up by 200 px must scroll the page back from its end.
        assertTrue(web.getScrollY() < 4000);
    }

    @Test
    public void listRowShowsAStoredValueThatNoEntryHas() {
        // The value is stored before the activity reads it; the row built below must show this
        // exact string in its pref_widget text.
        AppSettings.putString2("DarkMode001", "2100009");
        SettingActivity ui = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("childPosition", 2)).setup().get();
        PreferenceFragment page = (PreferenceFragment) ui.getFragmentManager().findFragmentById(R.id.root_fragment_layout);
        ListView list = page.getView().findViewById(android.R.id.list);
        // getView(null, list) builds the row directly, without waiting for the ListView to lay out
        // its children.
        View row = page.findPreference("DarkMode001").getView(null, list);
        assertEquals("2100009", ((TextView) row.findViewById(R.id.pref_widget)).getText().toString());
    }
}
