/*
 * Robolectric tests of CustomNameActivity. Each test builds the screen with setup(), edits a
 * filename template or the zip-level spinner, and confirms through onOptionsItemSelected with the
 * confirm1 item. It then checks what AppSettings stored, or which toast was shown. The first test
 * also passes the stored APK template to AppUtils.exportApk to see the file name it produces. The
 * last test builds a second screen to check that the saved level is shown again.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.aldevex.apkexport.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.model.AppInfo;
import app.util.AppSettings;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CustomNameActivityTest {

    @Test
    public void savedTemplateNamesTheExportedFile() throws Exception {
        CustomNameActivity a = Robolectric.buildActivity(CustomNameActivity.class).setup().get();
        // With nothing stored, the APK field starts at "?P-?C", the same default passed to
        // getString2 for the export below.
        assertEquals("?P-?C", a.apkFilenameEdit.getText().toString());
        a.apkFilenameEdit.setText("");
        // Focus goes to the emptied APK field before the three clicks, which together must build
        // "?N_?V" as asserted after confirming.
        a.apkFilenameEdit.requestFocus();
        a.findViewById(R.id.filename_appname).performClick();
        a.findViewById(R.id.filename_underline).performClick();
        a.findViewById(R.id.filename_version).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertTrue(a.isFinishing());
        assertEquals("?N_?V", AppSettings.getString2("font_apk", null));

        // The export below runs only after the external storage state is set to mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File apk = new File(a.getCacheDir(), "base.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[]{1, 2, 3});
        AppInfo app = new AppInfo();
        app.setName("Alpha: Notes");
        app.setVersionName("1.2");
        app.setPackageName("com.example.alpha");
        app.setApkPath(apk.getPath());
        // Traced: ?N becomes "Alpha: Notes" with the colon turned into an underscore, "_" stays,
        // and ?V becomes "1.2", so the folder holds just "Alpha_ Notes_1.2.apk".
        assertTrue(AppUtils.exportApk(a, AppSettings.getString2("font_apk", "?P-?C"), "/exported", app, 0));
        assertEquals("[Alpha_ Notes_1.2.apk]", java.util.Arrays.toString(new File(android.os.Environment.getExternalStorageDirectory(), "exported").list()));
    }

    @Test
    public void invalidOrBlankTemplateIsNotSaved() {
        CustomNameActivity a = Robolectric.buildActivity(CustomNameActivity.class).setup().get();
        // The slash in this template makes it an invalid name, which the first confirm reports
        // below.
        a.textFilenameEdit.setText("?P/?C");
        // No app placeholder: the warning shows.
        a.shareFilenameEdit.setText("backup");
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_filename_apk_warn).getVisibility());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertEquals(a.getString(R.string.file_invalid_name), toast());
        // A template of only spaces counts as blank and gets its own toast; neither confirm
        // finishes the screen or stores font_zip.
        a.textFilenameEdit.setText("  ");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertEquals(a.getString(R.string.dialog_filename_toast_blank), toast());
        assertFalse(a.isFinishing());
        assertEquals(null, AppSettings.getString2("font_zip", null));
    }

    @Test
    public void chosenZipLevelIsSavedAndShownAgain() {
        CustomNameActivity a = Robolectric.buildActivity(CustomNameActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.spinner_zip_level)).setSelection(3);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.confirm1));
        assertEquals(5, AppSettings.getInt2("zip_level", -1));
        CustomNameActivity again = Robolectric.buildActivity(CustomNameActivity.class).setup().get();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_zip_level)).getSelectedItemPosition());
    }

    /**
     * Idles the main looper so any posted toast is shown before the latest toast text is read.
     */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
