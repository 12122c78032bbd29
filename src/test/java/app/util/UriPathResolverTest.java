/*
 * Checks how UriPathResolver maps document URIs of the external storage and downloads providers to
 * file paths.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {

    @Test
    public void documentAndFileUrisGiveTheirPaths() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // A document id on the primary volume resolves under the external storage directory, so
        // primary:Pictures/bg.png gives <storage>/Pictures/bg.png.
        Uri doc = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/bg.png");
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/bg.png", UriPathResolver.getPathFromUri(c, doc));
        // A downloads document whose id starts with raw: yields the path after that prefix,
        // unchanged.
        Uri raw = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/Download/a.png");
        assertEquals("/sdcard/Download/a.png", UriPathResolver.getPathFromUri(c, raw));
        // A removable volume names no file here.
        assertThrows(IllegalArgumentException.class, () -> UriPathResolver.getPathFromUri(c,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-ABCD:a.png")));
    }
}
