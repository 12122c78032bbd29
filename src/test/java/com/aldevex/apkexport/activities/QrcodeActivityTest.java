/*
 * Checks that launching QrcodeActivity leaves the app's own versionCode as the first int of the
 * file named var in the app's private files directory.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

    @Test
    public void recordsTheVersion() throws Exception {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // DataInputStream.readInt reads the first four bytes as a big-endian int, so the test
        // passes only if the file begins with the versionCode in the layout
        // DataOutputStream.writeInt produces.
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), "var")))) {
            assertEquals(version, in.readInt());
        }
    }
}
