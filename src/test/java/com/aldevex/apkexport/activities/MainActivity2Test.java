/*
 * Checks that MainActivity2 shows the launcher icon of an APK it loads by package name, and that
 * it finishes when the package is absent. The APK is built during the test with aapt2 from a
 * folder holding a single drawable. It is then installed through StandInDevice before the activity
 * is created from an intent carrying "pkgname".
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs an external command in dir with stderr merged into stdout. The whole output becomes the
     * assertion message, so a failing aapt2 step reports its own error text and not just a nonzero
     * exit code.
     */
    private void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** An APK of package detail.iconapk whose drawable/ic_launcher is a green square. */
    private File iconApk() throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "res/drawable").mkdirs();
        Files.writeString(new File(dir, "res/drawable/ic_launcher.xml").toPath(), "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<solid android:color=\"#FF2E7D32\"/><size android:width=\"48dp\" android:height=\"48dp\"/></shape>");
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"detail.iconapk\"><application android:label=\"Icon\" android:icon=\"@drawable/ic_launcher\" android:hasCode=\"false\"/></manifest>");
        // The stable-ids file pins the drawable's resource id for the link step that follows.
        Files.writeString(new File(dir, "ids.txt").toPath(), "detail.iconapk:drawable/ic_launcher = 0x7f010000\n");
        run(dir, "aapt2", "compile", "--dir", "res", "-o", "res.zip");
        // Linking against the framework resource APK lets the manifest and the shape resolve their
        // android: attributes. The result holds only resources, since the manifest sets hasCode to
        // false.
        run(dir, "aapt2", "link", "res.zip", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "--manifest", "AndroidManifest.xml", "--stable-ids", "ids.txt", "-o", "icon.apk");
        return new File(dir, "icon.apk");
    }

    @Test
    public void showsTheLauncherDrawableOfTheApkItLoads() throws Exception {
        StandInDevice.install(iconApk(), StandInDevice.BASE_TIME, StandInDevice.BASE_TIME);
        MainActivity2 a = Robolectric.buildActivity(MainActivity2.class, new Intent().putExtra("pkgname", "detail.iconapk")).setup().get();
        assertEquals("detail.iconapk", a.getLoadedApk("detail.iconapk").packageName);
        // The expected value is the same ARGB colour written in the shape's solid element, so the
        // check passes only if the icon came from this APK.
        assertEquals(0xFF2E7D32, ((GradientDrawable) a.iconView.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void packageNotInstalledClosesTheScreen() {
        MainActivity2 a = Robolectric.buildActivity(MainActivity2.class, new Intent().putExtra("pkgname", "com.example.missing")).setup().get();
        assertTrue(a.isFinishing());
    }
}
