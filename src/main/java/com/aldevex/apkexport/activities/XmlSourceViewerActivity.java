package com.aldevex.apkexport.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.view.MyWebView;

import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apk.ApkArchive;
import app.ui.NoTitleActivity;
import app.util.AppUtils;
import text.ChainedTranslator;
import text.LookupTranslator;
import text.SurrogateRemover;
import text.TextTranslator;

/**
 * Shows one entry of an installed app's APK. XML mode (extras app, xml, xmlParser, mainTheme,
 * mailFolderDir) decodes Android's binary XML through the platform's AssetManager parser and shows
 * it as XML text; markdown=true renders a .md entry; WebBrowser=true loads link and returns
 * RESULT_OK with apkVersion (whether the page names a version) and done (that version).
 */
public class XmlSourceViewerActivity extends NoTitleActivity {
    public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    public static final String VERSION_MARKER = "data-app-vname=\"";
    public static final int MENU_SAVE = 1;
    /**
     * Makes decoded text safe inside the HTML page and inside XML attribute values: the five XML
     * special characters become entities, and unpaired surrogates are dropped.
     */
    public static final TextTranslator ESCAPER = new ChainedTranslator(
            new LookupTranslator(new String[][]{{"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"},
                    {"\"", "&quot;"}, {"'", "&#39;"}}),
            new SurrogateRemover());
    public static final Pattern HEADING = Pattern.compile("(#{1,6})\\s+(.*)");

    public MyWebView webView;
    public PackageInfo packageInfo;
    public String xmlName;
    /** Parser choice from the settings; the platform's parser is the one this screen has. */
    public int xmlParser;
    public String mailFolderDir;
    /** The decoded XML or markdown source, as saved by the menu. */
    public String sourceText;
    public boolean isDark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mainTheme = intent.getIntExtra("mainTheme", R.style.WhiteTheme);
        isDark = mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02;
        setTheme(mainTheme);
        setContentView(R.layout.activity_xml_source_viewer);
        AppUtils.enableHomeUp(this);
        webView = findViewById(R.id.xmlWebView);
        if (intent.getBooleanExtra("WebBrowser", false)) {
            openBrowser(intent.getStringExtra("link"));
            return;
        }
        packageInfo = intent.getParcelableExtra("app");
        xmlName = intent.getStringExtra("xml");
        xmlParser = intent.getIntExtra("xmlParser", 10);
        mailFolderDir = intent.getStringExtra("mailFolderDir");
        setTitle(xmlName);
        String body;
        try {
            if (intent.getBooleanExtra("markdown", false)) {
                try (ApkArchive archive = ApkArchive.open(packageInfo.applicationInfo)) {
                    sourceText = new String(archive.readBytes(xmlName), StandardCharsets.UTF_8);
                }
                body = markdownToHtml(sourceText);
            } else {
                sourceText = decodeXml(packageInfo.applicationInfo, xmlName);
                body = "<pre>" + ESCAPER.translate(sourceText) + "</pre>";
            }
        } catch (Exception e) {
            // An entry that cannot be read or parsed shows the error instead.
            body = "<pre>" + ESCAPER.translate(e.toString()) + "</pre>";
        }
        String colors = isDark ? "background:#212121;color:#EEEEEE" : "background:#FFFFFF;color:#212121";
        webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{" + colors + ";word-wrap:break-word}pre{white-space:pre-wrap;font-size:13px}</style>"
                + "</head><body>" + body + "</body></html>", "text/html", "utf-8", null);
    }

    /**
     * Reads the compiled XML entry name of the APK through an AssetManager holding that APK and
     * writes it out as indented XML text. References are shown as @type/name where the APK's
     * resources (or the framework's) name them, other typed values as the platform prints them.
     */
    public String decodeXml(ApplicationInfo applicationInfo, String name) throws Exception {
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, applicationInfo.sourceDir);
        if (cookie == 0) {
            throw new java.io.FileNotFoundException(applicationInfo.sourceDir);
        }
        Resources res = new Resources(assets, getResources().getDisplayMetrics(), getResources().getConfiguration());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        Map<String, String> prefixes = new LinkedHashMap<>();
        int rootEnd = -1, depth = 0;
        // open: a start tag is written up to its attributes and not closed yet.
        boolean open = false;
        try (XmlResourceParser parser = assets.openXmlResourceParser(cookie, name)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (open) sb.append(">\n");
                    indent(sb, depth).append('<').append(qualified(prefixes, parser.getNamespace(), parser.getName()));
                    if (depth == 0) rootEnd = sb.length();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attr = parser.getAttributeName(i);
                        if (attr == null || attr.isEmpty()) {
                            attr = resourceName(res, parser.getAttributeNameResource(i), false);
                        }
                        sb.append('\n');
                        indent(sb, depth + 1).append(qualified(prefixes, parser.getAttributeNamespace(i), attr))
                                .append("=\"").append(ESCAPER.translate(attributeValue(res, parser, i))).append('"');
                    }
                    depth++;
                    open = true;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                    if (open) {
                        sb.append(" />\n");
                    } else {
                        indent(sb, depth).append("</").append(qualified(prefixes, parser.getNamespace(), parser.getName())).append(">\n");
                    }
                    open = false;
                } else if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                    if (open) sb.append(">\n");
                    indent(sb, depth).append(ESCAPER.translate(parser.getText().trim())).append('\n');
                    open = false;
                }
            }
        }
        // The binary format keeps namespaces per attribute; their declarations go on the root tag.
        StringBuilder declarations = new StringBuilder();
        for (Map.Entry<String, String> e : prefixes.entrySet()) {
            declarations.append("\n    xmlns:").append(e.getValue()).append("=\"").append(ESCAPER.translate(e.getKey())).append('"');
        }
        if (rootEnd != -1) sb.insert(rootEnd, declarations);
        return sb.toString();
    }

    public static StringBuilder indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) sb.append("    ");
        return sb;
    }

    /** prefix:name, giving the Android namespace the prefix android and others ns1, ns2, ... */
    public static String qualified(Map<String, String> prefixes, String namespace, String name) {
        if (namespace == null || namespace.isEmpty()) return name;
        String prefix = prefixes.get(namespace);
        if (prefix == null) {
            prefix = ANDROID_NS.equals(namespace) ? "android" : "ns" + (prefixes.size() + 1);
            prefixes.put(namespace, prefix);
        }
        return prefix + ":" + name;
    }

    public static String attributeValue(Resources res, XmlResourceParser parser, int i) {
        int ref = parser.getAttributeResourceValue(i, 0);
        return ref != 0 ? resourceName(res, ref, true) : parser.getAttributeValue(i);
    }

    /**
     * "@type/name" (or "@package:type/name" outside the APK) when asRef, the bare entry name
     * otherwise; "@0x7f010000" style hex when nothing names id.
     */
    public static String resourceName(Resources res, int id, boolean asRef) {
        try {
            if (!asRef) return res.getResourceEntryName(id);
            String pkg = res.getResourcePackageName(id);
            return "@" + ("android".equals(pkg) ? "android:" : "") + res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.format("@0x%08x", id);
        }
    }

    /**
     * Renders headings (#), fenced code (```), bullet lists (-, *, +), paragraphs, and inline
     * `code`, **bold**, *italic* and [links](url). The source is escaped first.
     */
    public static String markdownToHtml(String md) {
        StringBuilder out = new StringBuilder(), para = new StringBuilder();
        boolean code = false, list = false;
        for (String line : md.split("\r?\n", -1)) {
            String t = line.trim();
            boolean fence = t.startsWith("```");
            Matcher heading = HEADING.matcher(t);
            boolean item = !code && t.matches("[-*+]\\s+.*");
            if (!code && (fence || t.isEmpty() || heading.matches() || item) && para.length() > 0) {
                out.append("<p>").append(para).append("</p>\n");
                para.setLength(0);
            }
            if (list && !item && !(code && !fence)) {
                out.append("</ul>\n");
                list = false;
            }
            if (fence) {
                out.append(code ? "</pre>\n" : "<pre>");
                code = !code;
            } else if (code) {
                out.append(ESCAPER.translate(line)).append('\n');
            } else if (heading.matches()) {
                int level = heading.group(1).length();
                out.append("<h").append(level).append('>').append(inline(heading.group(2))).append("</h").append(level).append(">\n");
            } else if (item) {
                if (!list) out.append("<ul>\n");
                list = true;
                out.append("<li>").append(inline(t.substring(1).trim())).append("</li>\n");
            } else if (!t.isEmpty()) {
                para.append(para.length() > 0 ? " " : "").append(inline(t));
            }
        }
        if (para.length() > 0) out.append("<p>").append(para).append("</p>\n");
        if (list) out.append("</ul>\n");
        if (code) out.append("</pre>\n");
        return out.toString();
    }

    public static String inline(String text) {
        return ESCAPER.translate(text)
                .replaceAll("`([^`]+)`", "<code>$1</code>")
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                .replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>");
    }

    /** Browser mode: loads link; when the page is loaded its HTML gives the result. */
    public void openBrowser(String link) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("document.documentElement.outerHTML", value -> onPageSource(value));
            }
        });
        setTitle(link);
        webView.loadUrl(link);
    }

    /**
     * Takes the page's HTML as evaluateJavascript hands it (a JSON string) and sets RESULT_OK with
     * apkVersion true and the quoted data-app-vname value in done, or apkVersion false.
     */
    public void onPageSource(String json) {
        String html;
        try {
            html = (String) new JSONTokener(json).nextValue();
        } catch (Exception e) {
            // null or a non-string answer: no page text.
            html = "";
        }
        Intent data = new Intent();
        int i = html.indexOf(VERSION_MARKER);
        data.putExtra("apkVersion", i != -1);
        if (i != -1) {
            String rest = html.substring(i + VERSION_MARKER.length());
            data.putExtra("done", rest.substring(0, Math.max(0, rest.indexOf('"'))));
        }
        setResult(RESULT_OK, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sourceText != null) {
            menu.add(0, MENU_SAVE, 0, "保存");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the shown source to <external storage><mailFolderDir>/<package>/<entry file name>,
     * the folder XmlSelActivity exports to, and returns the file, or null on failure.
     */
    public File save() {
        File dir = new File(Environment.getExternalStorageDirectory() + mailFolderDir, packageInfo.packageName);
        File file = new File(dir, new File(xmlName).getName());
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(sourceText.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
        Toast.makeText(this, "已保存到 " + file, Toast.LENGTH_SHORT).show();
        return file;
    }
}
