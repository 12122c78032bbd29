/*
 * Tests XmlSelActivity, which lists the zip entries of an installed APK, against a copy of
 * alpha.apk that gains assets/notes.md and a second config.xml. installAlphaPlus builds and
 * installs that copy before each test. open launches the activity through AppActions and lets it
 * settle. row and click find an entry's position and tap it, and waitFor polls for work done on
 * other threads. The tests cover entry order and the export of checked entries, including name
 * clashes and failures. They also cover opening text and image entries, the drawer's type filter,
 * search, and range and inverted selection. XmlSourceViewerActivityTest reuses these helpers.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.util.AppActions;

@RunWith(RobolectricTestRunner.class)
public class XmlSelActivityTest {
    /**
     * XmlSourceViewerActivityTest also compares the viewer's loaded text with this exact string.
     */
    static final String NOTES_MD = "# Notes\n\nSome *text* with `code`.\n\n- one\n- two\n";
    /**
     * The rebuilt APK from setUp; tests read expected bytes from it, and one test deletes it.
     */
    File apk;

    /**
     * alpha.apk of the stand-in device plus assets/notes.md and assets/config.xml (a second
     * config.xml), installed in its place.
     */
    static File installAlphaPlus() throws Exception {
        // The copy is rebuilt in the cache dir from the unchanged alpha.apk each time.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alpha-plus.apk");
        try (ZipFile in = new ZipFile(StandInDevice.apk("alpha.apk")); ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                // Copying by name leaves the compressed size unset, so ZipOutputStream computes it
                // rather than checking it against the source's value.
                ZipEntry copy = new ZipEntry(e.getName());
                // A STORED entry needs its size and CRC before putNextEntry or ZipOutputStream
                // throws; deflated entries have theirs computed while writing.
                if (e.getMethod() == ZipEntry.STORED) {
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(e.getSize());
                    copy.setCrc(e.getCrc());
                }
                zo.putNextEntry(copy);
                zo.write(in.getInputStream(e).readAllBytes());
            }
            // Both new entries come after all original ones, so they are last in the zip order the
            // list follows.
            zo.putNextEntry(new ZipEntry("assets/notes.md"));
            zo.write(NOTES_MD.getBytes("UTF-8"));
            zo.putNextEntry(new ZipEntry("assets/config.xml"));
            zo.write("<config/>".getBytes("UTF-8"));
        }
        StandInDevice.install(out, StandInDevice.BASE_TIME, StandInDevice.BASE_TIME);
        return out;
    }

    static XmlSelActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same AppActions call as the app, then replays the intent it started.
        AppActions.startXmlSelActivity(app, StandInDevice.ALPHA, "Alpha Notes", R.style.WhiteTheme);
        XmlSelActivity a = Robolectric.buildActivity(XmlSelActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Focus is delivered explicitly and the looper idled so that work the activity starts on
        // focus has run before the list is read.
        a.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Runs the main looper until c holds (filters and the export work on other threads). */
    static void waitFor(BooleanSupplier c) throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep, about three seconds, idling the main looper each
        // round so posted results land.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop makes a timeout fail the test instead of passing
        // silently.
        assertTrue(c.getAsBoolean());
    }

    static int row(XmlSelActivity a, String path) {
        // List positions follow visibleList, so the index found here is also the ListView
        // position.
        for (int i = 0; i < a.visibleList.size(); i++) {
            if (a.visibleList.get(i).getPath().equals(path)) return i;
        }
        // Naming the path shows which entry was missing, for example one hidden by a filter.
        throw new AssertionError(path);
    }

    static Intent click(XmlSelActivity a, String path) {
        ListView list = a.findViewById(R.id.listviewApp2333);
        list.performItemClick(null, row(a, path), 0);
        // Returns the intent of the screen the tap opened, or null if nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the middle of the list's first row through the window, as a finger would. */
    static void tapFirstRow(Activity a, ListView list) {
        // Needs a laid-out list, where getChildAt(0) is the first visible row.
        View row = list.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row's centre in window coordinates, the space the decor view's touch events use.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        View decor = a.getWindow().getDecorView();
        // A DOWN and an UP 10 ms apart at one point make a tap; idling for a second lets the click
        // that ListView posts be dispatched.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Before
    public void setUp() throws Exception {
        apk = installAlphaPlus();
    }

    @Test
    public void listsEntriesAndExportsSelected() throws Exception {
        XmlSelActivity a = open();
        List<String> paths = new ArrayList<>();
        for (XmlSelActivity.FileEntry e : a.visibleList) paths.add(e.getPath());
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apk)) {
            for (ZipEntry e : Collections.list(zip.entries())) entries.add(e.getName());
        }
        // Without a filter the list keeps the zip's own entry order, with nothing sorted or left
        // out.
        assertEquals(entries, paths);
        ListView list = a.findViewById(R.id.listviewApp2333);
        assertEquals(entries.size(), list.getAdapter().getCount());
        // Both config.xml files are checked, so their output names clash in one folder.
        for (String p : new String[]{"res/xml/config.xml", "assets/config.xml", "res/mipmap/ic_alpha.png"}) {
            list.setItemChecked(row(a, p), true);
        }
        a.bottomBarExportBtn(null);
        // The export runs off the main thread, and the result dialog marks its end.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The message reports successes and failures, here 3 and 0.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3个成功，0个失败"));
        File dir = new File(Environment.getExternalStorageDirectory(), "备份ApkExport/" + StandInDevice.ALPHA);
        try (ZipFile zip = new ZipFile(apk)) {
            // The second config.xml gets a -1 before its extension.
            assertArrayEquals(zip.getInputStream(zip.getEntry("res/xml/config.xml")).readAllBytes(), Files.readAllBytes(new File(dir, "config.xml").toPath()));
            assertArrayEquals(zip.getInputStream(zip.getEntry("assets/config.xml")).readAllBytes(), Files.readAllBytes(new File(dir, "config-1.xml").toPath()));
            assertArrayEquals(zip.getInputStream(zip.getEntry("res/mipmap/ic_alpha.png")).readAllBytes(), Files.readAllBytes(new File(dir, "ic_alpha.png").toPath()));
        }
        // Exactly three files, so the clash produced config-1.xml instead of overwriting
        // config.xml.
        assertEquals(3, dir.list().length);
    }

    /** A name the output file cannot take (a folder holds it) fails that entry alone. */
    @Test
    public void exportCountsUnwritableFileAsFailedAndEnds() throws Exception {
        XmlSelActivity a = open();
        ListView list = a.findViewById(R.id.listviewApp2333);
        list.setItemChecked(row(a, "res/xml/config.xml"), true);
        list.setItemChecked(row(a, "res/mipmap/ic_alpha.png"), true);
        File dir = new File(Environment.getExternalStorageDirectory(), "备份ApkExport/" + StandInDevice.ALPHA);
        // A folder named config.xml blocks the first output file, so that entry fails while the
        // PNG is written.
        assertTrue(new File(dir, "config.xml").mkdirs());
        a.bottomBarExportBtn(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Passing the message as the assertion text shows it on failure; it ends with the failed
        // entry's path.
        assertTrue(message, message.contains("1个成功，1个失败") && message.endsWith("res/xml/config.xml"));
        // exporting must return to false even after a failure.
        waitFor(() -> !a.exporting);
    }

    /** The archive gone by the time the export starts: shown as failed, and the next export may start. */
    @Test
    public void exportOfMissingArchiveShowsFailureAndEnds() throws Exception {
        XmlSelActivity a = open();
        ListView list = a.findViewById(R.id.listviewApp2333);
        list.setItemChecked(row(a, "res/xml/config.xml"), true);
        list.setItemChecked(row(a, "assets/config.xml"), true);
        // Deleted after open, so the list is already built but reading either checked entry fails:
        // two checked, two failed.
        assertTrue(apk.delete());
        a.bottomBarExportBtn(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0个成功，2个失败"));
        waitFor(() -> !a.exporting);
    }

    @Test
    public void tapOnFirstRowOpensIt() {
        XmlSelActivity a = open();
        // Going through the decor view uses the real touch path rather than performItemClick.
        tapFirstRow(a, a.findViewById(R.id.listviewApp2333));
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The viewer receives the entry path in the xml extra.
        assertEquals(a.visibleList.get(0).getPath(), intent.getStringExtra("xml"));
    }

    @Test
    public void optionsMenuHoldsOnlySearchAndFilter() {
        XmlSelActivity a = open();
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(a, a.listView).getMenu();
        a.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals(R.id.search, menu.getItem(0).getItemId());
        assertEquals(R.id.filter01, menu.getItem(1).getItemId());
    }

    @Test
    public void textEntryOpensInTextEditor() throws Exception {
        XmlSelActivity a = open();
        // A .txt entry starts TextEditor.
        Intent intent = click(a, "assets/readme.txt");
        assertEquals(TextEditor.class.getName(), intent.getComponent().getClassName());
        TextEditor editor = Robolectric.buildActivity(TextEditor.class, intent).setup().get();
        String expected;
        try (ZipFile zip = new ZipFile(apk)) {
            expected = new String(zip.getInputStream(zip.getEntry("assets/readme.txt")).readAllBytes(), "UTF-8");
        }
        // The editor shows the entry's bytes decoded as UTF-8, unchanged.
        assertEquals(expected, editor.editText.getText().toString());
    }

    @Test
    public void imageEntryOpensInImgActivity() {
        XmlSelActivity a = open();
        Intent intent = click(a, "res/mipmap/ic_alpha.png");
        ImgActivity img = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) img.photoView.getDrawable();
        assertNotNull(shown.getBitmap());
        // A width above zero shows the bitmap was really decoded from the entry's bytes.
        assertTrue(shown.getBitmap().getWidth() > 0);
    }

    @Test
    public void drawerTypeFilterAndSearchNarrowTheList() throws Exception {
        XmlSelActivity a = open();
        // tvListSize shows the filtered count through the filter_label_number format.
        TextView count = a.drawerDialog.findViewById(R.id.tvListSize);
        ((CheckBox) a.drawerDialog.findViewById(R.id.filter_CB_TypeXML)).setChecked(true);
        // The type filter runs off the main thread; XML leaves three entries in zip order, with
        // the appended assets/config.xml last.
        waitFor(() -> a.visibleList.size() == 3);
        List<String> names = new ArrayList<>();
        for (XmlSelActivity.FileEntry e : a.visibleList) names.add(e.getPath());
        assertEquals(List.of("AndroidManifest.xml", "res/xml/config.xml", "assets/config.xml"), names);
        assertEquals(String.format(a.getString(R.string.filter_label_number), 3), count.getText().toString());
        // Matching is case-insensitive: manifest finds AndroidManifest.xml.
        a.adapter.getFilter().filter("manifest");
        waitFor(() -> a.adapter.getCount() == 1);
        assertEquals("AndroidManifest.xml", a.visibleList.get(0).getPath());
    }

    @Test
    public void selectRangeChecksBetweenLastTwoAndInvertFlips() {
        XmlSelActivity a = open();
        ListView list = a.findViewById(R.id.listviewApp2333);
        list.setItemChecked(1, true);
        list.setItemChecked(4, true);
        // With positions 1 and 4 checked, the range fills 2 and 3, so four rows are checked.
        a.selectRange();
        assertEquals(4, list.getCheckedItemCount());
        // Invert flips every row: with N rows, N - 4 end up checked, row 0 is now checked and row
        // 2 is not.
        a.invertSelection();
        assertEquals(a.adapter.getCount() - 4, list.getCheckedItemCount());
        assertTrue(!list.isItemChecked(2) && list.isItemChecked(0));
    }
}
