/*
 * Checks that an empty User_MainFolder preference makes the default folder the external storage
 * root.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void emptyMainFolderIsTheStorageRoot() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the read below sees the empty value.
        SettingsStore.getPrefs(context).edit().putString("User_MainFolder", "").commit();

        assertEquals(ExternalStorage.getExternalStoragePath(), SettingsStore.getDefaultFolder(context));
    }
}
