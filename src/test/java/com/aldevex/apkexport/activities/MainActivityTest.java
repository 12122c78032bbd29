/*
 * Exercises MainActivity end to end on a Robolectric device filled by StandInDevice. It covers
 * listing, hiding and caching apps, search, sort and filter, multi-select export, per-app actions,
 * first-run dialogs, and settings that change the main screen. Each test starts from the device()
 * state and builds the activity with start(), which waits for the loader thread and the adapter.
 * Filters publish from a worker thread, so checks made after a change go through settle(), which
 * alternates looper idling with short sleeps. QrcodeActivity2Test reuses device() and start().
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AppInfoDbHelper;
import app.model.AppInfo;
import app.util.AppSettings;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.DoubleSeekBar;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Storage permission granted, external storage mounted and UserAcceptPrivacy12 set true, so no
     * first-run dialog blocks the list. firstRunAsksForPrivacyThenStorage undoes the last two.
     */
    @Before
    public void device() {
        StandInDevice.installAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSettings.putBoolean2("UserAcceptPrivacy12", true);
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Joining loadThread ensures the package scan has finished. The adapter is still set on
        // the main looper, hence the settle on adapter != null.
        activity.loadThread.join();
        settle(() -> activity.adapter != null);
        return activity;
    }

    /** Runs the main looper until the condition holds (filters publish from a worker thread). */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idling then sleeping 20 ms, so a condition that never holds fails
        // with "timed out" after about 2 seconds of sleep. The condition is tested after idling so
        // that results posted by the worker reach the adapter first.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads through getCount and getItem, so the names follow the current search, filters and
        // sort, in display order.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(((AppInfo) activity.adapter.getItem(i)).getName());
        }
        return names;
    }

    static AppInfo app(MainActivity activity, String pkg) {
        // Searches adapter.allItems rather than the displayed positions. It fails with the package
        // name as the message when no item matches.
        for (Object o : activity.adapter.allItems) {
            if (pkg.equals(((AppInfo) o).getPackageName())) {
                return (AppInfo) o;
            }
        }
        throw new AssertionError(pkg);
    }

    @Test
    public void listsInstalledAppsWithIconsAndCachedLabelsSkippingHidden() throws Exception {
        // Choosing GAMMA's package as the icon theme makes its icons replace the icons of matching
        // apps.
        AppSettings.putString2("IconThemePkg", StandInDevice.GAMMA);
        ContentValues hidden = new ContentValues();
        hidden.put("AppHide", "Beta Clock");
        hidden.put("PkgHide", StandInDevice.BETA);
        // A hideinfo row with beta's label and package keeps beta out of the list, so only three
        // of the four installed apps appear.
        new AppInfoDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("hideinfo", null, hidden);

        MainActivity activity = start();

        assertEquals(List.of("Alpha Notes", "APK Export", "Gamma Icons"), names(activity));
        // The icon pack has an icon for alpha only.
        assertTrue(app(activity, StandInDevice.ALPHA).isFromIconPack());
        assertFalse(app(activity, StandInDevice.GAMMA).isFromIconPack());
        // Binds row 0 through the adapter with the ListView as parent, so no layout pass of the
        // list is needed.
        View row = activity.adapter.getView(0, null, activity.binding.listviewApp);
        assertEquals("Alpha Notes", ((TextView) row.findViewById(R.id.tvAppLabel)).getText().toString());
        assertEquals("1.2(3)", ((TextView) row.findViewById(R.id.tvVersion)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.browseappitemImageView1)).getDrawable());
        // The label must also have been written to the appinfo cache table under alpha's PkgName.
        Cursor c = activity.dbHelper.getReadableDatabase().rawQuery("select AppName from appinfo where PkgName = ?",
                new String[]{StandInDevice.ALPHA});
        assertTrue(c.moveToFirst());
        assertEquals("Alpha Notes", c.getString(0));
        c.close();
    }

    @Test
    public void searchSortAndFilterWithLiveCount() throws Exception {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_sort31));
        // APK Export reaching the top shows the new sort has been published.
        settle(() -> names(activity).get(0).equals("APK Export"));
        // Size, largest first: the app's own package (500 KB) first, alpha (12 KB) before beta (8 KB).
        assertTrue(names(activity).indexOf("Alpha Notes") < names(activity).indexOf("Beta Clock"));

        // "clock" matches only Beta Clock's label.
        activity.searchView.setQuery("clock", false);
        settle(() -> activity.adapter.getCount() == 1);

        activity.searchView.setQuery("", false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.filter01));
        // Calls the range listener directly instead of dragging. A range of 35 to 35 keeps one
        // app, and the dialog's count text follows the filter live.
        activity.new SdkRange(true).onRangeChanged(35f, 35f);
        settle(() -> activity.adapter.getCount() == 1);
        assertEquals("1 items", activity.filterCountText.getText().toString());
        // Adding the system-app filter on top of the SDK range leaves no app.
        activity.filterDialog.findViewById(R.id.filterRbSystemYes).performClick();
        settle(() -> activity.adapter.getCount() == 0);
        assertEquals("0 items", activity.filterCountText.getText().toString());

        // Reset brings back all four apps and closes the dialog.
        activity.filterDialog.findViewById(R.id.filterBtnReset).performClick();
        settle(() -> activity.adapter.getCount() == 4);
        assertFalse(activity.filterDialog.isShowing());
    }

    @Test
    public void selectsInActionModeAndExportsWithTheTemplate() throws Exception {
        // Export file names come from the font_apk template. "?P-?C" gives com.example.alpha-3.apk
        // for alpha: the package name, a dash, then the 3 also shown in its "1.2(3)" version text.
        AppSettings.putString2("font_apk", "?P-?C");
        MainActivity activity = start();
        // Position 1 is the first app because the list has a header row at position 0. Checking a
        // row enters action mode.
        activity.binding.listviewApp.setItemChecked(1, true);
        assertTrue(activity.selectionHost.actionModeActive);
        // The callback is called with a null ActionMode. main_choice3 checks all four apps and
        // main_choice4 clears them.
        activity.multiChoiceCallback.onActionItemClicked(null, new RoboMenuItem(R.id.main_choice3));
        assertEquals(4, activity.binding.listviewApp.getCheckedItemCount());
        activity.multiChoiceCallback.onActionItemClicked(null, new RoboMenuItem(R.id.main_choice4));
        assertEquals(0, activity.binding.listviewApp.getCheckedItemCount());
        activity.binding.listviewApp.setItemChecked(1, true);
        activity.binding.listviewApp.setItemChecked(3, true);
        // With positions 1 and 3 checked, main_choice5 ends with three checked. These three are
        // what the export counts as "3 of 3".
        activity.multiChoiceCallback.onActionItemClicked(null, new RoboMenuItem(R.id.main_choice5));
        assertEquals(3, activity.binding.listviewApp.getCheckedItemCount());

        // Starting the export ends action mode and shows the progress panel before exportThread
        // has run.
        activity.binding.btnFloatingBackUp.performClick();
        assertFalse(activity.selectionHost.actionModeActive);
        assertEquals(View.VISIBLE, activity.binding.linTaskProgressPanel.getVisibility());
        activity.exportThread.join();
        // Joining exportThread waits for the copies, but the snack bar appears on the main looper,
        // so the test settles until it is visible.
        settle(() -> activity.binding.linSnackBar1.getVisibility() == View.VISIBLE);

        File exported = new File(AppSettings.backupPath, "com.example.alpha-3.apk");
        // The exported file must have exactly the source APK's length.
        assertEquals(StandInDevice.apk("alpha.apk").length(), exported.length());
        assertEquals(View.GONE, activity.binding.linTaskProgressPanel.getVisibility());
        assertTrue(activity.binding.mainSnackBarTv1.getText().toString().startsWith("Exported 3 of 3"));
    }

    @Test
    public void perAppActionsStartTheirScreens() throws Exception {
        MainActivity activity = start();
        AppInfo alpha = app(activity, StandInDevice.ALPHA);

        // The second argument of onAppAction selects the action. Action 0 launches alpha's
        // activity, 1 opens AppDetailActivity with the APK path in "pkgdir", and 3 hands over the
        // PackageInfo as "app".
        activity.onAppAction(alpha, 0);
        assertEquals("com.example.alpha.NotesActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onAppAction(alpha, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(StandInDevice.apk("alpha.apk").getAbsolutePath(), detail.getStringExtra("pkgdir"));
        activity.onAppAction(alpha, 3);
        assertEquals(StandInDevice.ALPHA, ((android.content.pm.PackageInfo) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra("app")).packageName);

        // File send takes the checked rows; with one row checked, FileSendActivity.selectedFiles
        // holds one entry.
        activity.binding.listviewApp.setItemChecked(1, true);
        activity.binding.btnBottomBarFileSend.performClick();
        assertEquals(FileSendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, FileSendActivity.selectedFiles.size());

        // Alpha is still checked, so the QR button passes its APK path alone in "list1".
        activity.binding.btnBottomBarQrcode.performClick();
        assertEquals(List.of(alpha.getApkPath()), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("list1"));

        // Action 12 takes alpha out of the list, leaving three of the four apps.
        activity.onAppAction(alpha, 12);
        settle(() -> activity.adapter.getCount() == 3);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // An OK result from the settings screen makes MainActivity start a new copy of itself and
        // finish.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunAsksForPrivacyThenStorage() throws Exception {
        AppSettings.putBoolean2("UserAcceptPrivacy12", false);
        // Both the privacy flag and the storage permission are reset, so both dialogs are due in
        // turn.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the privacy button posts, which stores the flag and then opens the
        // storage dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppSettings.getBoolean2("UserAcceptPrivacy12", false));
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        // The storage prompt must be a different dialog from the privacy one, and showing.
        assertTrue(storage != privacy && storage.isShowing());
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the storage dialog requests WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Picks item which of the latest list dialog. */
    static void pickItem(int which) {
        // Clicks item which, counted from 0, in the latest AlertDialog's list. Idling then runs
        // whatever the click posts.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundChosenInSettingsShowsOnTheMainScreen() throws Exception {
        // Opens the settings screen with SettingActivityTest.open(2) and clicks the Main_BG
        // preference. Item 2 of its list leads to a colour entry dialog, filled here with #FF5722.
        SettingActivity ui = SettingActivityTest.open(2);
        SettingActivityTest.click(ui, "Main_BG");
        pickItem(2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext)).setText("#FF5722");
        SettingActivityTest.confirm();
        // start() builds a new MainActivity, so the background is read from settings at creation.
        // The hex text "#FF5722" becomes the opaque ARGB 0xFFFF5722.
        assertEquals(0xFFFF5722, ((ColorDrawable) start().binding.rootLayout.getBackground()).getColor());

        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 4 by 4 PNG in the cache dir serves as the picked image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 1002 with RESULT_OK and the file's URI reaches the settings screen as a
        // picked image. A new main screen then shows a BitmapDrawable background.
        ui.onActivityResult(1002, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertTrue(start().binding.rootLayout.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void drawerShowsThePictureAndStartsItsScreens() throws Exception {
        // Item 1 of Drawer_TopPicture1 sets the drawer's top picture. The test later checks its
        // pixel at 0,0 against a fixed colour.
        SettingActivityTest.click(SettingActivityTest.open(2), "Drawer_TopPicture1");
        pickItem(1);
        MainActivity activity = start();
        // The home menu item opens the drawer dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.drawerDialog.isShowing());
        ImageView picture = activity.drawerDialog.findViewById(R.id.drawerTopPicture);
        assertEquals(0xFFFFB300, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

        int[] entries = {R.id.drawerReceive, R.id.drawerExplorer, R.id.drawerGoogle};
        Class<?>[] screens = {FileReceiveActivity.class, ExplorerActivity.class, ViewerGGActivity.class};
        // Drawer entries and expected screens pair by index. Each click starts its screen and
        // closes the drawer, and the next pass still finds its view in the closed dialog.
        for (int i = 0; i < 3; i++) {
            activity.drawerDialog.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(activity.drawerDialog.isShowing());
        }
    }

    @Test
    public void deepSearchSwitchedOnInSettingsFindsByPackageName() throws Exception {
        // Switching on Main_DeepSearch makes the query match package names too, so "com.example.b"
        // finds beta though no label contains it.
        SettingActivityTest.click(SettingActivityTest.open(4), "Main_DeepSearch");
        MainActivity activity = start();
        activity.searchView.setQuery("com.example.b", false);
        settle(() -> activity.adapter.getCount() == 1);
        assertEquals(List.of("Beta Clock"), names(activity));
    }

    @Test
    public void shareSendsCopiesNamedByTheShareTemplate() throws Exception {
        // font_share_apk "S-?P" names the shared copy: "S-", then alpha's package name, then
        // ".apk".
        AppSettings.putString2("font_share_apk", "S-?P");
        MainActivity activity = start();
        // Action 5 shares alpha. The test polls for the started activity because it appears only
        // after the copy has been made.
        activity.onAppAction(app(activity, StandInDevice.ALPHA), 5);
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM
        // is the copy's URI.
        Uri uri = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("S-com.example.alpha.apk", uri.getLastPathSegment());
        // The URI is readable through the content resolver and yields the source APK's bytes
        // unchanged.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(StandInDevice.apk("alpha.apk").toPath()), in.readAllBytes()));
        }
    }

    /** Measures the bar as the dialog's layout does. */
    static void measure(DoubleSeekBar bar) {
        // Measures the bar 600 px wide exactly, with unspecified height. drag reads leftBound and
        // trackWidth, which this measure sets.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    }

    /** Drags on a laid-out bar from value to value. */
    static void drag(DoubleSeekBar bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] values = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // Maps a value linearly onto the track. For example, if leftBound were 20, trackWidth
            // 500 and the range 0 to 50, the value 31 would land at 20 + 31 * 500 / 50 = 330. The
            // y position is fixed at 10, and all three events share one time.
            float x = bar.leftBound + (values[i] - bar.minValue) * bar.trackWidth / (bar.maxValue - bar.minValue);
            // Sends DOWN at from, then MOVE and UP at to, so the thumb picked up at from is
            // released at to.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, 10, 0));
        }
        // The dialog lays out again when its count text changes.
        measure(bar);
    }

    @Test
    public void sdkRangeBarsKeepAndShowTheRangeInForce() throws Exception {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.filter01));
        DoubleSeekBar bar = activity.filterDialog.findViewById(R.id.filterSeekTargetSdk);
        measure(bar);
        // Moves the lower thumb from 0 to 31 and the upper thumb from 35 to 33, which leaves only
        // Alpha Notes listed.
        drag(bar, 0, 31);
        drag(bar, 35, 33);
        settle(() -> names(activity).equals(List.of("Alpha Notes")));

        activity.filterDialog.dismiss();
        // Reopening the filter gives a new dialog, whose bar must be measured again before its
        // thumb positions mean anything.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.filter01));
        DoubleSeekBar again = activity.filterDialog.findViewById(R.id.filterSeekTargetSdk);
        measure(again);
        // positionToValue of each thumb, rounded, gives back 31 and 33. So the range still in
        // force is also what the new bar shows.
        assertEquals(31, Math.round(again.positionToValue(again.leftPos)));
        assertEquals(33, Math.round(again.positionToValue(again.rightPos)));
    }
}
