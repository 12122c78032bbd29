/*
 * Checks that AppActions.loadAppList reuses and prunes the labels cached through AppInfoDbHelper,
 * and that sortAppList has no effect for an unknown sort code.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppInfoDbHelper;
import app.model.AppInfo;

import device.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    /**
     * Returns the app with this package name from a raw list, or null when it is absent.
     */
    static AppInfo find(List list, String pkg) {
        for (Object o : list) {
            if (pkg.equals(((AppInfo) o).getPackageName())) {
                return (AppInfo) o;
            }
        }
        return null;
    }

    @Test
    public void rescanKeepsCachedLabelsOfUnchangedAppsAndDropsUninstalled() {
        StandInDevice.installAll();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppInfoDbHelper helper = new AppInfoDbHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String[] row : new String[][]{{"Old Alpha", StandInDevice.ALPHA}, {"Old Beta", StandInDevice.BETA}, {"Gone", "com.example.gone"}}) {
            db.execSQL("insert into appinfo(AppName, PkgName) values (?, ?)", row);
        }
        // Alpha was last updated before this time, beta after it.
        List list = AppActions.loadAppList(activity, helper, false, StandInDevice.BASE_TIME + 7_200_000L);

        AppInfo alpha = find(list, StandInDevice.ALPHA);
        // Alpha, unchanged since the cutoff, keeps its cached label, while beta, updated after the
        // cutoff, gets its current label.
        assertEquals("Old Alpha", alpha.getName());
        assertEquals("Beta Clock", find(list, StandInDevice.BETA).getName());
        assertEquals(StandInDevice.apk("alpha.apk").length(), (long) alpha.getApkSize());
        assertEquals(StandInDevice.BASE_TIME, (long) alpha.getInstallTime());
        assertEquals(33, alpha.getTargetSdk());
        assertEquals(21, alpha.getMinSdk());
        // The uninstalled row is gone from the table and beta's row now holds the fresh label, so
        // exactly one row comes back.
        Cursor c = helper.getReadableDatabase().rawQuery("select AppName from appinfo where PkgName in (?, ?)",
                new String[]{"com.example.gone", StandInDevice.BETA});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Beta Clock", c.getString(0));
        c.close();
        helper.close();
    }

    @Test
    public void unknownSortCodeKeepsTheOrder() {
        StandInDevice.installAll();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List list = AppActions.loadAppList(activity, new AppInfoDbHelper(activity), true, 0);
        List before = new ArrayList(list);
        // 99 is not a sort code that sortAppList knows, so the list must still equal its copy
        // element by element.
        AppActions.sortAppList(list, 99);
        assertEquals(before, list);
        // After loading, the FirstOpenMainApp preference no longer reads as its default of 1.
        assertFalse(AppSettings.getString2("FirstOpenMainApp", "1").equals("1"));
    }
}
