/*
 * Covers the theme setting end to end and the settings that override it. The first test opens the
 * appearance page and follows its for-result request 887 into SelThemeActivity. It picks a row,
 * then feeds the picker's result back so that SettingActivity starts a new copy of itself with the
 * new current theme. The second test sets AppSettings values directly and calls
 * loadMainThemeSettings to show that dark mode and random mode take precedence over MainTheme1.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.aldevex.apkexport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.AppSettings;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SelThemeActivityTest {

    @Test
    public void chosenThemeBecomesCurrentThemeOfTheNextScreen() {
        SettingActivity ui = SettingActivityTest.open(2);
        SettingActivityTest.click(ui, "list_theme001");
        ShadowActivity.IntentForResult pick = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(887, pick.requestCode);

        SelThemeActivity sel = Robolectric.buildActivity(SelThemeActivity.class, pick.intent).setup().get();
        ListView list = sel.findViewById(R.id.listviewApp2333);
        // 133 rows with the header at position 0, so position n maps straight to colour-map key n.
        assertEquals(133, list.getCount());
        // Row 5 (the header is row 0) is colour-map key 5, the green theme.
        list.performItemClick(null, 5, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // The picker saves the key itself under MainTheme1, not a style resource id.
        assertEquals(5, AppSettings.getInt2("MainTheme1", 0));

        // receiveResult hands the picker's result intent back as the answer to request 887; the
        // handling it triggers sets AppSettings.currentTheme and starts the next screen checked
        // below.
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        assertEquals(R.style.MyGreenTheme, AppSettings.currentTheme);
        Intent next = shadowOf(ui).getNextStartedActivity();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Resolving colorPrimary on the newly built activity shows the theme was applied when it
        // was created, not only stored.
        assertEquals(again.getColor(R.color.green_primary), AppUtils.resolveThemeAttr(again, android.R.attr.colorPrimary));
    }

    @Test
    public void darkModeAndRandomModeOverrideTheSavedTheme() {
        AppSettings.putInt2("MainTheme1", 5);
        AppSettings.putString2("DarkMode001", "2100004");
        AppSettings.putBoolean2("DarkModeStyle01", true);
        // With this DarkMode001 value and DarkModeStyle01 on, the dark style replaces the saved
        // green key 5.
        AppSettings.loadMainThemeSettings();
        assertEquals(R.style.DarkMode02, AppSettings.currentTheme);

        AppSettings.putString2("DarkMode001", "2100000");
        AppSettings.putBoolean2("UseRandomThemeMode", true);
        // Presetting isMainThemeLoaded and mainTheme makes this load behave as one after a theme
        // was already drawn, so MyRedTheme stays although MainTheme1 is still 5.
        AppSettings.isMainThemeLoaded = true;
        AppSettings.mainTheme = R.style.MyRedTheme;
        AppSettings.loadMainThemeSettings();
        // Random mode keeps the theme drawn at the first load for the whole process.
        assertEquals(R.style.MyRedTheme, AppSettings.currentTheme);
    }
}
