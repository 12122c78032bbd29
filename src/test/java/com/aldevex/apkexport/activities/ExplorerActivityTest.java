/*
 * Tests ExplorerActivity, which lists the folder in AppSettings.backupPath. The first test uses
 * XmlSelActivity to export two entries of an installed package into a folder named after that
 * package, and copies an APK beside it. It then walks the list: it opens the folder, opens a PNG
 * in ImgActivity, goes back, and opens the APK, which must start an install view through the app's
 * FileProvider authority. The second test checks that a tap on the first row opens a lone PNG.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

    /**
     * Reads the adapter's current file list through FileListAdapter.getFiles and keeps only the
     * names, in list order.
     */
    static List<String> names(ExplorerActivity a) {
        List<String> names = new ArrayList<>();
        for (Object f : ExplorerActivity.FileListAdapter.getFiles(a.adapter)) names.add(((File) f).getName());
        return names;
    }

    @Test
    public void listsExportedFilesAndInstallsApkThroughContentUri() throws Exception {
        XmlSelActivityTest.installAlphaPlus();
        XmlSelActivity sel = XmlSelActivityTest.open();
        ListView selList = sel.findViewById(R.id.listviewApp2333);
        selList.setItemChecked(XmlSelActivityTest.row(sel, "res/xml/config.xml"), true);
        selList.setItemChecked(XmlSelActivityTest.row(sel, "res/mipmap/ic_alpha.png"), true);
        sel.bottomBarExportBtn(null);
        // The export finishes off the test thread; the alert dialog it shows is taken as the sign
        // that the folder is written.
        XmlSelActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File backup = new File(Environment.getExternalStorageDirectory(), "备份ApkExport");
        File apk = new File(backup, "Alpha Notes_1.2.apk");
        Files.copy(StandInDevice.apk("alpha.apk").toPath(), apk.toPath());
        AppSettings.backupPath = backup.getPath();
        // The package manager reports that install requests are allowed, so tapping the APK below
        // is expected to produce the install intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);

        ExplorerActivity a = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        ListView list = a.binding.listviewApp2333;
        // The package folder is listed before the APK file.
        assertEquals(List.of(StandInDevice.ALPHA, apk.getName()), names(a));
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("config.xml", "ic_alpha.png"), names(a));
        // Row 1 in the package folder is ic_alpha.png, which starts ImgActivity with the file's
        // full path as the "path" extra.
        list.performItemClick(null, 1, 0);
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ImgActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(new File(backup, StandInDevice.ALPHA + "/ic_alpha.png").getPath(), image.getStringExtra("path"));

        a.onBackPressed();
        // Back from a subfolder returns to the backup folder, where row 1 is the copied APK.
        assertEquals(backup, ExplorerActivity.FileListAdapter.getCurrentDir(a.adapter));
        list.performItemClick(null, 1, 0);
        Intent install = shadowOf(a).getNextStartedActivity();
        Uri uri = install.getData();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content Uri under the app's provider authority, not as a
        // file path.
        assertEquals("com.aldevex.apkexport.provider", uri.getAuthority());
    }

    @Test
    public void tapOnFirstRowOpensIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "备份ApkExport");
        dir.mkdirs();
        File png = new File(dir, "a.png");
        png.createNewFile();
        AppSettings.backupPath = dir.getPath();
        ExplorerActivity a = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        XmlSelActivityTest.tapFirstRow(a, a.binding.listviewApp2333);
        assertEquals(png.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
    }
}
