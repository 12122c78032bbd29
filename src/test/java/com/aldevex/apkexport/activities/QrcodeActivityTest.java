package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldevex.apkexport.R;

import fragment.QrcodeFragment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QrcodeActivityTest {

    @Test
    public void showsTheHomePageAndRecordsTheVersion() throws Exception {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.root_fragment_layout) instanceof QrcodeFragment);
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), "var")))) {
            assertEquals(version, in.readInt());
        }
    }
}
