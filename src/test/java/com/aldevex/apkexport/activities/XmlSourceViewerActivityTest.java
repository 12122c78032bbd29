/*
 * Tests XmlSourceViewerActivity in three modes: a binary manifest decoded to indented XML text, a
 * markdown entry rendered to HTML, and a browser mode that reads a version from a loaded page. In
 * the text modes the plain text is kept in sourceText and an HTML page is loaded into the WebView,
 * which the page helper reads back from the shadow. In browser mode the activity loads the link
 * and, once onPageFinished fires, evaluates script on the page. It then reports what it found
 * through the activity result, which the test drives by calling the callbacks itself.
 */
package com.aldevex.apkexport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.aldevex.apkexport.R;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.util.AppActions;

@RunWith(RobolectricTestRunner.class)
public class XmlSourceViewerActivityTest {

    static String page(XmlSourceViewerActivity a) {
        // Returns the HTML from the latest loadDataWithBaseURL call, the page the viewer built.
        return ((ShadowWebView) shadowOf((WebView) a.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsDecodedManifestAndSavesIt() throws Exception {
        StandInDevice.installAll();
        Application app = RuntimeEnvironment.getApplication();
        // The last argument names the folder under which save() later writes, one subfolder per
        // package.
        AppActions.startXmlSourceViewer(app, StandInDevice.ALPHA, "AndroidManifest.xml", R.style.WhiteTheme, 10, "/备份ApkExport");
        XmlSourceViewerActivity a = Robolectric.buildActivity(XmlSourceViewerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(a.sourceText, a.sourceText.contains("package=\"com.example.alpha\""));
        // Each attribute starts its own line below its element's name.
        assertTrue(a.sourceText.contains("<activity\n            android:label=\"Alpha Notes\"\n            android:name=\".NotesActivity\""));
        assertTrue(a.sourceText.contains("android:name=\".EditActivity\""));
        // Resource references are printed as @type/name, here the mipmap icon.
        assertTrue(a.sourceText.contains("android:icon=\"@mipmap/ic_alpha\""));
        assertTrue(a.sourceText.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest\n    xmlns:android=\"http://schemas.android.com/apk/res/android\""));
        // The page holds the same text, escaped for HTML.
        assertTrue(page(a).contains("&lt;manifest") && page(a).contains("package=&quot;com.example.alpha&quot;"));

        // save() writes sourceText as UTF-8 into the folder passed at start, then the package
        // name, and returns the file.
        File saved = a.save();
        assertEquals(a.sourceText, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(saved.getPath().endsWith("备份ApkExport/com.example.alpha/AndroidManifest.xml"));
    }

    @Test
    public void markdownEntryFromXmlSelIsRendered() throws Exception {
        XmlSelActivityTest.installAlphaPlus();
        XmlSelActivity sel = XmlSelActivityTest.open();
        // Clicking a .md entry sets the markdown extra, which switches the viewer to rendering.
        Intent intent = XmlSelActivityTest.click(sel, "assets/notes.md");
        assertTrue(intent.getBooleanExtra("markdown", false));
        XmlSourceViewerActivity a = Robolectric.buildActivity(XmlSourceViewerActivity.class, intent).setup().get();
        // sourceText keeps the raw markdown; only the page is rendered.
        assertEquals(XmlSelActivityTest.NOTES_MD, a.sourceText);
        // Rendering maps # to h1, *text* to i, backticks to code and dash items to a ul list.
        assertTrue(page(a).contains("<h1>Notes</h1>\n<p>Some <i>text</i> with <code>code</code>.</p>\n<ul>\n<li>one</li>\n<li>two</li>\n</ul>"));
    }

    @Test
    public void browserModeReturnsTheVersionThePageNames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlSourceViewerActivity.class)
                .putExtra("link", "http://127.0.0.1:1/apps/com.example.alpha").putExtra("WebBrowser", true);
        XmlSourceViewerActivity a = Robolectric.buildActivity(XmlSourceViewerActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) a.webView);
        assertEquals("http://127.0.0.1:1/apps/com.example.alpha", web.getLastLoadedUrl());
        // The script evaluation that onPageFinished starts is what leaves the callback used next.
        web.getWebViewClient().onPageFinished(a.webView, web.getLastLoadedUrl());
        // The callback receives a JSON-quoted string, as evaluateJavascript delivers; the
        // data-app-vname attribute carries the version 1.2.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("<div data-app-vname=\"1.2\">"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // apkVersion true with the version in done marks a version found.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("apkVersion", false));
        assertEquals("1.2", shadowOf(a).getResultIntent().getStringExtra("done"));

        // A page without that attribute makes the result report apkVersion false.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("<html>gone</html>"));
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("apkVersion", true));
    }
}
