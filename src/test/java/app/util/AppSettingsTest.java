package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.aldevex.apkexport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void randomThemeDrawnAfterDarkModeEnds() {
        // A process whose first load falls in dark mode (2100004: always dark).
        AppSettings.isMainThemeLoaded = false;
        AppSettings.putBoolean2("UseRandomThemeMode", true);
        AppSettings.putString2("DarkMode001", "2100004");
        AppSettings.loadMainThemeSettings();
        assertEquals(R.style.DarkMode01, AppSettings.currentTheme);

        // Dark mode now follows the system, which is not in night mode.
        AppSettings.putString2("DarkMode001", "2100001");
        AppSettings.loadMainThemeSettings();
        assertNotEquals(R.style.DarkMode01, AppSettings.currentTheme);
    }
}
