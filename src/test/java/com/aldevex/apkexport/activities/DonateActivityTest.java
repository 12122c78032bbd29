/*
 * Checks that DonateActivity's two donate buttons, each followed by SettingActivityTest.confirm,
 * save two JPEG files into AppSettings.backupPath. Each file must be non-empty and decode to a
 * bitmap 560 pixels wide.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.aldevex.apkexport.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @Test
    public void bothPaymentCodesAreSavedToTheBackupFolder() {
        // A fresh install: no export has made the backup folder yet.
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "backup");
        // The folder is never created here, so pointing backupPath at it checks that the screen
        // makes the folder itself before writing.
        AppSettings.backupPath = dir.getPath();
        DonateActivity a = Robolectric.buildActivity(DonateActivity.class).setup().get();
        a.findViewById(R.id.donateBtn).performClick();
        SettingActivityTest.confirm();
        a.findViewById(R.id.donateBtn2).performClick();
        SettingActivityTest.confirm();
        for (String name : new String[]{"APK导出工具微信捐赠.jpg", "APK导出工具支付宝捐赠.jpg"}) {
            File f = new File(dir, name);
            assertTrue(name, f.length() > 0);
            assertTrue(BitmapFactory.decodeFile(f.getPath()).getWidth() == 560);
        }
    }
}
