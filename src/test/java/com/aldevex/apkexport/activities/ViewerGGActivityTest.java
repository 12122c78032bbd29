/*
 * Tests ViewerGGActivity, which lists four packages and marks each as installed, frozen or not
 * installed. Before each test a system package named com.android.vending is registered with the
 * shadow PackageManager, pointing at alpha.apk so that the size and date columns have a real file
 * behind them. The first test renders the adapter rows and taps the store row. The second test
 * disables the package and reads the model's HTML name.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppSettings;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerGGActivityTest {
    private static final String STORE = "com.android.vending";
    /**
     * The size column is checked against this file's length, and sourceDir points at it.
     */
    private final File apk = StandInDevice.apk("alpha.apk");

    /** The store app of the stand-in device: a system app whose APK file is alpha's. */
    @Before
    public void installStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        info.versionName = "40.1";
        info.versionCode = 4010;
        // lastUpdateTime feeds the date column, shown as yyyy-MM-dd with an update-time suffix.
        info.lastUpdateTime = StandInDevice.BASE_TIME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = STORE;
        info.applicationInfo.nonLocalizedLabel = "Store";
        // FLAG_SYSTEM adds the system tag after the state tag in the label.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInstalledStateAndSizeAndTapOpensTheMarket() {
        ViewerGGActivity a = Robolectric.buildActivity(ViewerGGActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listviewApp2333);
        // Four rows: the store registered here and three packages that are absent and labelled as
        // not installed.
        assertEquals(4, list.getAdapter().getCount());
        View store = list.getAdapter().getView(0, null, list);
        // The label puts the state and system tags on a second line after the app name.
        assertEquals("Store\n(正常) (系统)", text(store, R.id.tvAppLabel));
        assertEquals(STORE, text(store, R.id.tvPkgName));
        assertEquals("40.1(4010)", text(store, R.id.tvVersion));
        // The expectation uses the same formatSize call on alpha.apk's length, so it holds
        // whatever size that file has.
        assertEquals(AppSettings.formatSize(apk.length()), text(store, R.id.tvAppsize));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(StandInDevice.BASE_TIME) + " (更新时间)", text(store, R.id.tvApptime));
        for (int i = 1; i < 4; i++) {
            assertTrue(text(list.getAdapter().getView(i, null, list), R.id.tvAppLabel).endsWith("\n(未安装)"));
        }

        list.performItemClick(null, 0, 0);
        assertEquals("market://details?id=" + STORE, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void appDisabledByTheUserShowsFrozen() {
        // A package disabled by the user is shown with the frozen state tag instead of the normal
        // one.
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(STORE,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        ViewerGGActivity a = Robolectric.buildActivity(ViewerGGActivity.class).setup().get();
        // getName returns HTML, so <br> is turned into a newline and the remaining tags are
        // stripped before comparing it with the plain label form.
        assertEquals("Store\n(已冻结) (系统)", ((app.model.AppInfo) a.apps.get(0)).getName()
                .replaceAll("<br>", "\n").replaceAll("<[^>]*>", ""));
    }
}
