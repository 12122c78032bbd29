/*
 * Checks IconGeneratorActivity, which draws each non-empty asset locale in three letter cases and
 * writes each drawing as a PNG under /sdcard/pngs. The test expects three child views per locale,
 * lets the main looper run 300 ms, and then expects three files per locale. It compares the widths
 * of the first locale's _0 and _2 images and looks for a white pixel. Native graphics mode makes
 * the bitmaps really drawn and decoded, and cleanUp removes what the test created.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconGeneratorActivityTest {
    /** The folder the screen names; Robolectric does not sandbox the file system, so it is emptied after the test. */
    private final File dir = new File("/sdcard/pngs/");
    /**
     * Records whether /sdcard existed beforehand, so cleanUp removes it only if the test created
     * it.
     */
    private final boolean hadSdcard = new File("/sdcard").exists();

    @After
    public void cleanUp() {
        File[] files = dir.listFiles();
        // Only the generated ic_locale_ files are deleted; the directory delete then succeeds only
        // if nothing else is in it.
        if (files != null) for (File f : files) if (f.getName().startsWith("ic_locale_")) f.delete();
        dir.delete();
        if (!hadSdcard) new File("/sdcard").delete();
    }

    private Bitmap png(String name) throws Exception {
        byte[] data = Files.readAllBytes(new File(dir, name).toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void writesEachLocaleInThreeLetterCasesAsPng() throws Exception {
        IconGeneratorActivity a = Robolectric.buildActivity(IconGeneratorActivity.class).setup().get();
        long locales = Arrays.stream(a.getAssets().getLocales()).filter(l -> !l.isEmpty()).count();
        assertTrue(locales > 0);
        assertEquals(3 * locales, a.container.getChildCount());
        // The PNG files are written by work on the main looper, and 300 ms gives it time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        String[] names = dir.list((d, n) -> n.startsWith("ic_locale_"));
        assertEquals(3 * locales, names.length);
        // The first locale in sorted order names the base: for example "en-US" becomes
        // "ic_locale_en_us".
        String first = Arrays.stream(a.getAssets().getLocales()).filter(l -> !l.isEmpty()).sorted().findFirst().get();
        String base = "ic_locale_" + first.replace("-", "_").toLowerCase();
        // _0 keeps the case, _2 is all upper case: the upper-case text is at least as wide.
        Bitmap lower = png(base + "_0.png"), upper = png(base + "_2.png");
        assertTrue(upper.getWidth() >= lower.getWidth() && lower.getWidth() > 0);
        boolean white = false;
        // The scan stops at the first white pixel it finds.
        for (int x = 0; x < lower.getWidth() && !white; x++) {
            for (int y = 0; y < lower.getHeight() && !white; y++) white = lower.getPixel(x, y) == Color.WHITE;
        }
        assertTrue(white);
    }
}
