// Stand-in device (stubs/): installs the stand-in APKs into Robolectric's package manager.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPackageParser;

/**
 * The stand-in device (not part of the app): installs the real APKs that tools/test-apks.sh builds
 * from stubs/device/ into Robolectric's package manager, as if they were installed on a phone.
 * Each package is read from its APK (manifest, components with intent filters, label, version, SDKs,
 * signature, icon, resources); sourceDir and publicSourceDir point at the APK file.
 */
public final class StandInDevice {
    /** Stand-in packages, in the order of APKS. */
    public static final String ALPHA = "com.example.alpha", BETA = "com.example.beta", GAMMA = "com.example.gamma";
    /** gamma.apk is an icon pack (res/xml/appfilter.xml) that gives alpha the icon drawable/alpha_themed. */
    public static final String[] APKS = {"alpha.apk", "beta.apk", "gamma.apk"};
    /** First-install time of the first package; each next one is installed a day later, updated an hour after. */
    public static final long BASE_TIME = 1700000000000L;

    private StandInDevice() {
    }

    /** target/test-apks of the project. */
    public static File apkDir() {
        return new File(System.getProperty("user.dir"), "target/test-apks");
    }

    public static File apk(String name) {
        return new File(apkDir(), name);
    }

    /** Installs every stand-in APK; returns their PackageInfos as the package manager holds them. */
    public static List<PackageInfo> installAll() {
        List<PackageInfo> list = new ArrayList<>();
        for (int i = 0; i < APKS.length; i++) {
            list.add(install(apk(APKS[i]), BASE_TIME + i * 86_400_000L, BASE_TIME + i * 86_400_000L + 3_600_000L));
        }
        return list;
    }

    /** Installs one APK file with the given first-install and last-update times. */
    public static PackageInfo install(File apkFile, long firstInstallTime, long lastUpdateTime) {
        if (!apkFile.isFile()) {
            throw new IllegalStateException(apkFile + " missing: run tools/test-apks.sh");
        }
        String path = apkFile.getAbsolutePath();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        PackageParser.Package parsed = ShadowPackageParser.callParsePackage(apkFile.toPath());
        shadow.addPackageInternal(parsed);
        PackageInfo info = shadow.getInternalMutablePackageInfo(parsed.packageName);
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        info.firstInstallTime = firstInstallTime;
        info.lastUpdateTime = lastUpdateTime;
        info.signatures = signaturesOf(apkFile);
        // getResourcesForApplication(package) answers with the APK's own resources.
        ShadowPackageManager.resources.put(parsed.packageName, resourcesOf(path));
        Bitmap icon = iconOf(apkFile);
        if (icon != null) {
            shadow.setApplicationIcon(parsed.packageName,
                    new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
        }
        return info;
    }

    /** The resources of an APK file, as the phone loads another app's resources. */
    static Resources resourcesOf(String path) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources own = RuntimeEnvironment.getApplication().getResources();
            return new Resources(assets, own.getDisplayMetrics(), own.getConfiguration());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The certificates of the APK's v1 (JAR) signature, as PackageManager.GET_SIGNATURES gives them. */
    static Signature[] signaturesOf(File apkFile) {
        try (JarFile jar = new JarFile(apkFile, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            Certificate[] certs = entry.getCertificates();
            Signature[] sigs = new Signature[certs == null ? 0 : certs.length];
            for (int i = 0; i < sigs.length; i++) {
                sigs[i] = new Signature(certs[i].getEncoded());
            }
            return sigs;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first PNG under res/mipmap of the APK: the stand-in apps keep their launcher icon there. */
    static Bitmap iconOf(File apkFile) {
        try (ZipFile zip = new ZipFile(apkFile)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                if (e.getName().startsWith("res/mipmap") && e.getName().endsWith(".png")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
