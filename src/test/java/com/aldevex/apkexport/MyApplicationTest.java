/*
 * Checks that the manifest's Application runs at startup, registering notification channel 0 and
 * loading the theme.
 */
package com.aldevex.apkexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void manifestCreatesTheApplication() {
        // Robolectric has already run the application's onCreate by the time it is fetched here.
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel with id 0 exists only if the Application created it.
        assertNotNull(nm.getNotificationChannel("0"));
        // No preference set: MainTheme1 = 0 is the white theme.
        assertEquals(R.style.WhiteTheme, AppSettings.currentTheme);
    }
}
