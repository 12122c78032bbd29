package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    /**
     * The alpha APK file, set before each test and passed as the pkgdir extra.
     */
    private File apk;

    @Before
    public void install() {
        StandInDevice.installAll();
        apk = StandInDevice.apk("alpha.apk");
    }

    /**
     * Starts the activity through its full setup with the label, package and APK path extras that
     * it reads.
     */
    private AppDetailActivity open(String pkg) {
        return Robolectric.buildActivity(AppDetailActivity.class, new Intent()
                .putExtra("label", "Alpha Notes").putExtra("pkg", pkg).putExtra("pkgdir", apk.getPath())).setup().get();
    }

    private static String text(AppDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects each item of the ListView's adapter as a String, in adapter order.
     */
    private static List<String> rows(AppDetailActivity a, int id) {
        ListView list = a.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
        return out;
    }

    /**
     * Text of the first item of the current clipboard clip.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Hex digits with sep between bytes: bytes AB and 01 with ":" and upper give AB:01, and with
     * "" and lower give ab01.
     */
    private static String hex(byte[] b, String sep, boolean upper) {
        String s = HexFormat.ofDelimiter(sep).formatHex(b);
        return upper ? s.toUpperCase() : s;
    }

    @Test
    public void showsInfoHashesCertificateAndComponentsOfTheInstalledApk() throws Exception {
        // The user made alpha's editor the default for text/plain views.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(filter, 0, null,
                new ComponentName(StandInDevice.ALPHA, StandInDevice.ALPHA + ".EditActivity"));
        // Installed by beta: the installer row shows beta's label, not its package name.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(StandInDevice.ALPHA, StandInDevice.BETA);
        AppDetailActivity a = open(StandInDevice.ALPHA);
        // The three file hashes show Loading until their background work posts results, so this
        // polls every 10 ms, running main looper tasks, and fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; text(a, R.id.detail_file_hashsha256_value).startsWith("Loading")
                || text(a, R.id.detail_file_hashmd5_value).startsWith("Loading") || text(a, R.id.detail_file_hashsha1_value).startsWith("Loading"); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Expected digests come from the file's own bytes, formatted as lowercase hex without
        // separators.
        byte[] file = Files.readAllBytes(apk.toPath());
        assertEquals(hex(MessageDigest.getInstance("MD5").digest(file), "", false), text(a, R.id.detail_file_hashmd5_value));
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(file), "", false), text(a, R.id.detail_file_hashsha1_value));
        assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(file), "", false), text(a, R.id.detail_file_hashsha256_value));

        // Certificate fingerprints are taken over the first signature's bytes and shown in
        // uppercase with colons.
        byte[] cert = a.getPackageManager().getPackageInfo(StandInDevice.ALPHA, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(cert), ":", true), text(a, R.id.detail_hash_sha256_value));
        // CRC32 returns the 32-bit sum in a long; the int cast and putInt give its four bytes
        // big-endian, so 0x1A2B3C4D becomes 1A:2B:3C:4D.
        CRC32 crc = new CRC32();
        crc.update(cert);
        assertEquals(hex(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), ":", true), text(a, R.id.detail_hash_crc32_value));
        assertTrue(text(a, R.id.detail_cert_value_subject).contains("CN=Stand-in Device"));
        assertEquals("v3", text(a, R.id.detail_cert_value_version));

        assertEquals(StandInDevice.ALPHA, text(a, R.id.app_detail_package_name));
        assertEquals("1.2", text(a, R.id.app_detail_version_name));
        assertEquals("3", text(a, R.id.app_detail_version_code));
        // The size row shows the APK length in bytes, followed by a unit word.
        assertEquals(apk.length() + " 字节", text(a, R.id.app_detail_size2));
        // Target SDK 33 is shown with its Android release, then two spaces, then the level in
        // brackets.
        assertEquals("Android 13.0  (33)", text(a, R.id.app_detail_target_api));
        assertEquals(apk.getPath(), text(a, R.id.app_detail_path_value));
        assertEquals(StandInDevice.ALPHA + ".NotesActivity", text(a, R.id.app_detail_launcher_value));
        assertEquals("Beta Clock", text(a, R.id.app_detail_installer_name_value));
        // Dropping the action prefix leaves the MIME type of the preferred-activity filter set
        // above, one type per line.
        assertEquals("text/plain\n", text(a, R.id.detail_open_value).replace("android.intent.action.VIEW ", ""));

        assertEquals(List.of("android.permission.INTERNET", "android.permission.CAMERA"), rows(a, R.id.testListview1));
        assertEquals(List.of(StandInDevice.ALPHA + ".NotesActivity", StandInDevice.ALPHA + ".EditActivity"), rows(a, R.id.testListview2));
        assertEquals(List.of(StandInDevice.ALPHA + ".SyncService"), rows(a, R.id.testListview3));
        assertEquals(List.of(StandInDevice.ALPHA + ".BootReceiver"), rows(a, R.id.testListview4));
        assertEquals(List.of(StandInDevice.ALPHA + ".NotesProvider"), rows(a, R.id.testListview5));
    }

    @Test
    public void tapsCopyRowsAndTabsAndSwipesTurnPages() {
        AppDetailActivity a = open(StandInDevice.ALPHA);
        ListView services = a.findViewById(R.id.testListview3);
        // A tap on a component row copies its name to the clipboard.
        services.performItemClick(null, 0, 0);
        assertEquals(StandInDevice.ALPHA + ".SyncService", clip());
        // Basic-info rows are wired to onClick from the layout, certificate rows to onLinCopyClick.
        a.findViewById(R.id.app_detail_version_name_area).performClick();
        assertEquals("1.2", clip());
        ((android.view.View) a.findViewById(R.id.detail_cert_value_version).getParent()).performClick();
        assertEquals("v3", clip());
        // Tab 3 selects page 3 and sets the title to that page's name.
        a.findViewById(R.id.detail_app_rb3).performClick();
        assertEquals(3, a.currentPage);
        assertEquals(a.getString(R.string.activity_detail_services), a.getTitle().toString());
        // A swipe that settles on another page moves the tab and the title with it.
        a.viewPager.smoothScrollToScreen(4, 10000);
        assertEquals(R.id.detail_app_rb4, ((android.widget.RadioGroup) a.findViewById(R.id.detail_app_rg1)).getCheckedRadioButtonId());
        assertEquals(a.getString(R.string.activity_detail_receivers), a.getTitle().toString());
    }

    @Test
    public void closesWhenItsPackageIsRemovedOnly() {
        AppDetailActivity a = open(StandInDevice.ALPHA);
        // A removal broadcast for a different package must leave the activity open; idling the
        // looper delivers the broadcast to the registered receiver.
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + StandInDevice.BETA)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + StandInDevice.ALPHA)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void appWithoutServicesOpensWhenItsApkPathIsGone() {
        // Beta declares no services, receivers or providers, so each list falls back to the APK path.
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, new Intent().putExtra("label", "Beta Clock")
                .putExtra("pkg", StandInDevice.BETA).putExtra("pkgdir", new File(apk.getParent(), "gone.apk").getPath())).setup().get();
        // A missing APK file does not finish the activity; its activities still come from the
        // installed package, and the services list gets no adapter.
        assertFalse(a.isFinishing());
        assertEquals(List.of(StandInDevice.BETA + ".ClockActivity"), rows(a, R.id.testListview2));
        assertNull(((ListView) a.findViewById(R.id.testListview3)).getAdapter());
    }

    @Test
    public void unknownPackageFinishes() {
        AppDetailActivity a = open("com.example.missing");
        // With no such installed package, the activity finishes during setup and never sets
        // appInfo.
        assertTrue(a.isFinishing());
        assertNull(a.appInfo);
    }
}
