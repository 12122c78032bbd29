/*
 * Tests that HideAppActivity can restore a hidden app. Rows inserted into the hideinfo table hide
 * two installed packages from AppActions.loadAppList. The hidden-apps screen is opened from the
 * settings screen's hidden_app1 item; the test taps one row and confirms. It then loads the list
 * again to see Alpha back and Beta still hidden.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.data.AppInfoDbHelper;
import app.model.AppInfo;
import app.util.AppActions;

@RunWith(RobolectricTestRunner.class)
public class HideAppActivityTest {

    @Test
    public void unhiddenAppReturnsToTheMainList() {
        StandInDevice.installAll();
        SettingActivity more = SettingActivityTest.open(4);
        AppInfoDbHelper db = new AppInfoDbHelper(more);
        SQLiteDatabase w = db.getWritableDatabase();
        // Each row pairs the display name (AppHide) with the package name (PkgHide) of an
        // installed app.
        for (String[] app : new String[][]{{"Beta Clock", StandInDevice.BETA}, {"Alpha Notes", StandInDevice.ALPHA}}) {
            ContentValues v = new ContentValues();
            v.put("AppHide", app[0]);
            v.put("PkgHide", app[1]);
            w.insert("hideinfo", null, v);
        }
        w.close();
        // Loading with these arguments leaves out every package listed in hideinfo.
        assertFalse(packages(more, db).contains(StandInDevice.ALPHA));

        SettingActivityTest.click(more, "hidden_app1");
        // The intent the settings screen started is reused, so the hidden-apps screen gets the
        // same extras.
        HideAppActivity a = Robolectric.buildActivity(HideAppActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.listviewApp2333);
        // Sorted by name: Alpha first.
        assertEquals("Alpha Notes", a.adapter.getApps().get(0).getName());
        // Tapping row 0, Alpha, drops it from the list and leaves Beta as the only row.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        // Confirming writes the change, which the list reloaded below must reflect.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertTrue(a.isFinishing());

        List<String> shown = packages(more, db);
        assertTrue(shown.contains(StandInDevice.ALPHA));
        assertFalse(shown.contains(StandInDevice.BETA));
    }

    /**
     * Collects package names in the order loadAppList returns them.
     */
    static List<String> packages(SettingActivity act, AppInfoDbHelper db) {
        List<String> out = new ArrayList<>();
        for (Object o : AppActions.loadAppList(act, db, true, 0)) out.add(((AppInfo) o).getPackageName());
        return out;
    }
}
