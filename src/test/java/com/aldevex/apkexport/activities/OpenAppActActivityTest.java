/*
 * Tests the two screens that list an installed package's activities. OpenAppActActivity2 reads
 * them from the package's compiled manifest, and a click copies, launches or pins one depending on
 * the mode picked in the menu. OpenAppActActivity lists what the package manager reports and
 * strikes through unexported entries. Both are opened with the package, its label and a theme in
 * the intent. Setup registers alpha's APK resources with Robolectric so its activity labels, such
 * as "Edit note", resolve.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OpenAppActActivityTest {

    @Before
    public void install() throws Exception {
        StandInDevice.installAll();
        // AssetManager's constructor and addAssetPath are reached by reflection. The resulting
        // Resources go into ShadowPackageManager.resources under alpha's package name.
        android.content.res.AssetManager am = android.content.res.AssetManager.class.newInstance();
        android.content.res.AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, StandInDevice.apk("alpha.apk").getPath());
        org.robolectric.shadows.ShadowPackageManager.resources.put(StandInDevice.ALPHA, new android.content.res.Resources(am, null, null));
    }

    private static Intent intent() {
        return new Intent().putExtra("pkg", StandInDevice.ALPHA).putExtra("name", "Alpha Notes").putExtra("mainTheme", R.style.WhiteTheme);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheActivitiesOfTheCompiledManifestAndRunsCopiesOrPinsOne() {
        OpenAppActActivity2 a = Robolectric.buildActivity(OpenAppActActivity2.class, intent()).setup().get();
        ListView list = a.findViewById(R.id.listviewApp2333);
        // The manifest declares two activities.
        assertEquals(2, list.getAdapter().getCount());
        // Both are exported; they are sorted by their names as the manifest writes them.
        assertEquals(".EditActivity", text(row(list, 0), R.id.tvPkgName));
        assertEquals("Edit note", text(row(list, 0), R.id.tvAppLabel));
        assertEquals(".NotesActivity", text(row(list, 1), R.id.tvPkgName));

        // In the default mode a click copies the full class name to the clipboard: the package
        // followed by the manifest's relative name.
        list.performItemClick(null, 0, 0);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(StandInDevice.ALPHA + ".EditActivity", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Menu item 1 switches clicks to starting the activity.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StandInDevice.ALPHA + ".NotesActivity", started.getComponent().getClassName());

        // Menu item 3 switches clicks to pinning a shortcut, whose label, target class and id come
        // from the clicked activity.
        a.onOptionsItemSelected(new RoboMenuItem(3));
        list.performItemClick(null, 0, 0);
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Edit note", pinned.get(0).getShortLabel().toString());
        assertEquals(StandInDevice.ALPHA + ".EditActivity", pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(StandInDevice.ALPHA + ".EditActivity", pinned.get(0).getId());

        // Below API 26 the launcher broadcast carries the same full class name.
        OpenAppActActivity2.ActivityItem item = new OpenAppActActivity2.ActivityItem();
        item.setClassName(".EditActivity");
        a.installLegacyShortcut(item);
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // The broadcast just sent is the last one recorded.
        Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StandInDevice.ALPHA + ".EditActivity", shortcut.getComponent().getClassName());
    }

    @Test
    public void plainListShowsTheInstalledActivitiesStrikingUnexportedOnes() {
        OpenAppActActivity a = Robolectric.buildActivity(OpenAppActActivity.class, intent()).setup().get();
        ListView list = a.binding.listviewApp2333;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(StandInDevice.ALPHA + ".NotesActivity", text(row(list, 0), R.id.tvPkgName));
        assertEquals("Edit note", text(row(list, 1), R.id.tvAppLabel));
        // exported is read when a row is bound, so changing it before binding the rows again
        // changes their paint flags.
        a.activities[1].exported = false;
        // Row 0 has no strike-through flag; row 1, now unexported, has it.
        assertEquals(0, ((TextView) row(list, 0).findViewById(R.id.tvAppLabel)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue((((TextView) row(list, 1).findViewById(R.id.tvAppLabel)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void plainListForAMissingPackageClosesAndIsDestroyed() {
        // Only create() runs, and a missing package has already finished the activity. destroy
        // must still complete without throwing.
        ActivityController<OpenAppActActivity> c = Robolectric.buildActivity(OpenAppActActivity.class,
                intent().putExtra("pkg", "com.example.missing")).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
