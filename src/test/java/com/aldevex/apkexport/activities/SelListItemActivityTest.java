/*
 * Drives the list-item style picker from the settings page. Opening page 7 and clicking
 * ListItem_Style starts SelListItemActivity, and the test replays that intent. The picker's list
 * holds nine preview rows per style id. The test confirms once with nothing checked, then checks
 * one row, confirms again and reads the stored style id back through AppSettings. The toast helper
 * flushes the main looper so a posted Toast is recorded before it is read.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.aldevex.apkexport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.util.AppSettings;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SelListItemActivityTest {

    @Test
    public void checkedStyleIsSavedAsListItemStyle() {
        SettingActivity card = SettingActivityTest.open(7);
        SettingActivityTest.click(card, "ListItem_Style");
        SelListItemActivity a = Robolectric.buildActivity(SelListItemActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.listviewApp2333);
        int[] ids = AppUtils.parseIntArray(a.getResources().getStringArray(R.array.ItemStylesId));
        // With, say, 4 ids in ItemStylesId the list holds 36 rows, and row 9*i is the first
        // preview of style i.
        assertEquals(9 * ids.length, list.getCount());

        // Nothing checked: nothing is saved.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertEquals("请选择", toast());

        // Row 20 belongs to the third style.
        list.performItemClick(null, 20, 20);
        // 20 / 9 is 2 by integer division, so confirming saves ids[2].
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        // The id is stored as its decimal string, so an id of 5 would be read back as "5".
        assertEquals(String.valueOf(ids[2]), AppSettings.getString2("ListItem_Style", null));
        // Every style previews in its own layout, labelled with its name.
        for (int i = 0; i < ids.length; i++) {
            // Building each style's first row straight from the adapter covers every style without
            // needing it on screen.
            android.view.View row = list.getAdapter().getView(9 * i, null, list);
            assertEquals(a.getResources().getStringArray(R.array.ItemStyles)[i],
                    ((android.widget.TextView) row.findViewById(R.id.tvAppLabel)).getText().toString());
        }
    }

    static String toast() {
        // Idling first runs any message that shows the Toast, so ShadowToast has recorded it
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
