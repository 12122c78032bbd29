/*
 * Checks that naming an icon pack package that is not installed still yields the app's own icon.
 */
package app.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.model.AppInfo;

import device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPackLoaderTest {

    @Test
    public void missingPackGivesTheAppsOwnIcon() {
        StandInDevice.installAll();
        AppInfo app = new AppInfo();
        app.setPackageName(StandInDevice.ALPHA);

        IconPackLoader loader = new IconPackLoader(RuntimeEnvironment.getApplication(), 192, "com.example.missing");

        assertNotNull(loader.getAppIconBitmap(app));
        // The flag shows that the bitmap did not come from the pack.
        assertFalse(app.isFromIconPack());
    }
}
