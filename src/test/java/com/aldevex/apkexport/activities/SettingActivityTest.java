/*
 * Exercises SettingActivity through its preference pages, which the childPosition extra selects
 * and the PreferenceFragment in root_fragment_layout hosts. The static helpers open a page, find a
 * preference by key, click it and confirm its dialog. Each helper idles the main looper afterwards
 * so posted work runs before any assertion. SelThemeActivityTest and SelListItemActivityTest reuse
 * these helpers. Each test then checks what a click leaves behind: started intents, request codes,
 * AppSettings values and files.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.pref.MyEditPreference;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static SettingActivity open(int page) {
        // childPosition picks the page: in these tests 0 is the home page, 2 appearance, 4 the
        // cache page, 5 about and 7 the page holding ListItem_Style.
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("childPosition", page)).setup().get();
    }

    static Preference pref(Activity a, String key) {
        // Returns null when the key is not on the open page, so click then fails with a
        // NullPointerException.
        return ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.root_fragment_layout)).findPreference(key);
    }

    static void click(Activity a, String key) {
        // performClick needs the owning PreferenceScreen; the idle that follows lets handlers that
        // post to the main looper finish.
        pref(a, key).performClick(((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.root_fragment_layout)).getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the latest dialog. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeItemOpensItsPageAndASwitchReachesAppSettings() {
        // The home items open their pages; the appearance page is opened for result 887.
        SettingActivity home = open(0);
        click(home, "HomePre_Appearance");
        // 887 is the same request code SelThemeActivityTest relies on when it feeds the picked
        // theme back.
        assertEquals(887, shadowOf(home).getNextStartedActivityForResult().requestCode);

        SettingActivity ui = open(2);
        // Starting from false means the assertion below proves the click turned the flag on, not
        // that it was already set.
        AppSettings.isTransparentAllTopBar = false;
        click(ui, "TopBar_TransparentAll");
        // The page relaunches itself and its finish() reloads the settings.
        assertTrue(ui.isFinishing());
        // The relaunch carries the same page index, 2, back to this page.
        assertEquals(2, shadowOf(ui).getNextStartedActivity().getIntExtra("childPosition", -1));
        assertTrue(AppSettings.isTransparentAllTopBar && AppSettings.topBarTransparent);
    }

    @Test
    public void themeColourDialogAndPickedPictureSetTheBackgroundType() {
        SettingActivity ui = open(2);
        MyEditPreference p = (MyEditPreference) pref(ui, "Main_BG_ThemeColor");
        // showDialog(null) opens the edit dialog directly; pressing its positive button stores
        // background type 1.
        p.showDialog(null);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppSettings.getInt2("Main_BG_TYPE", 0));

        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        // Request 1002 with a file Uri stores the file's path and sets background type 3; the file
        // itself is never created.
        ui.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertEquals(pic.getPath(), AppSettings.getString2("Main_BgPicture", null));
        assertEquals(3, AppSettings.getInt2("Main_BG_TYPE", 0));
        // A Uri that names no file keeps the drawer without a picture.
        ui.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/x")));
        assertEquals("drawerNull1", AppSettings.getString2("Drawer_TopPicture1", null));
    }

    @Test
    public void miscPageClearsCachesAndAboutPageOpensCreditsAndSharesTheApp() throws Exception {
        SettingActivity more = open(4);
        // The AppIcon folder is created in the external cache dir so that its removal by
        // delIconCached1 can be observed.
        File icon = new File(more.getExternalCacheDir(), "AppIcon/a.png");
        icon.getParentFile().mkdirs();
        assertTrue(icon.getParentFile().exists());
        click(more, "delIconCached1");
        assertFalse(icon.getParentFile().exists());
        click(more, "FreshLabelCache");
        assertEquals("0", AppSettings.getString2("FirstOpenMainApp", null));
        click(more, "AppIcon_Cached01");
        // This switch asks first; its value is checked after the positive button is pressed.
        confirm();
        assertTrue(AppSettings.getBoolean2("AppIcon_Cached01", false));

        SettingActivity about = open(5);
        click(about, "about_opensource_license");
        Intent credits = shadowOf(about).getNextStartedActivity();
        assertEquals(TestActivity1.class.getName(), credits.getComponent().getClassName());
        TestActivity1 t = Robolectric.buildActivity(TestActivity1.class, credits).setup().get();
        ListView list = t.findViewById(R.id.testListview1);
        // The list holds 30 entries; the visible-rect check shows the list was laid out, so
        // getChildAt(0) below returns a real row.
        assertEquals(30, list.getAdapter().getCount());
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        assertEquals("ICONS8", ((TextView) list.getChildAt(0).findViewById(R.id.tvLabel)).getText().toString());
        click(about, "about_donate");
        assertEquals(DonateActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Sharing the app hands out a content Uri, readable by the receiver, of the app's own APK.
        click(about, "about_share_app");
        // The started intent wraps the share intent in EXTRA_INTENT, so the flags and stream are
        // read from the inner one.
        Intent shared = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri apk = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", apk.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = about.getContentResolver().openInputStream(apk)) {
            // Byte-for-byte equality with the file at sourceDir shows the content Uri serves the
            // installed APK itself.
            assertArrayEquals(Files.readAllBytes(new File(about.getApplicationInfo().sourceDir).toPath()), in.readAllBytes());
        }
        // The 14th tap of the version flips ColorEgg once.
        for (int i = 0; i < 15; i++) click(about, "display_version_name");
        assertTrue(AppSettings.getBoolean2("ColorEgg", false));
    }
}
