/*
 * Captures facts about one installed package, taken from its PackageInfo and the PackageManager at
 * construction time. These are the APK file and its size, a display name for the installer, the
 * class of its launcher activity, and extras fetched through FileNameUtils. The installer and
 * launcher lookups fall back to localized words instead of throwing. Version and package name are
 * read live from the stored PackageInfo rather than copied. The constructor requires
 * packageInfo.applicationInfo to be non-null, since sourceDir is read from it.
 */
package app.model;

import app.prefs.ApkFile;
import app.prefs.FileNameUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldevex.apkexport.R;

import java.io.File;

public class InstalledApp {

    public final PackageInfo packageInfo;
    /**
     * Not final, so it can be replaced later. apkSize is final and measured once, so replacing
     * apkFile does not update the size.
     */
    public ApkFile apkFile;
    public final long apkSize;
    public final String sourceName;
    public final String installer;
    public final String launchClass;

    /**
     * checked and selected are UI flags that start false. Nothing in this class reads or writes
     * them after construction.
     */
    public transient boolean checked = false;
    public transient boolean selected = false;
    public Bundle extras;

    public InstalledApp(Context context, PackageInfo packageInfo, String sourceName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        this.packageInfo = packageInfo;
        this.apkFile = new ApkFile(new File(packageInfo.applicationInfo.sourceDir));
        // File.length() returns 0 when the file is missing or unreadable, so an inaccessible
        // sourceDir gives size 0 rather than an error.
        this.apkSize = new File(packageInfo.applicationInfo.sourceDir).length();

        this.sourceName = sourceName;
        String pmInstaller = context.getResources().getString(R.string.word_unknown);
        try {
            String installerPackage = packageManager.getInstallerPackageName(packageInfo.packageName);
            String installerLabel = FileNameUtils.getAppName(context, installerPackage);
            // Preference order: the installer's app label, then its package name, then
            // word_unknown. For example, an installer whose label comes back empty is shown by its
            // package name.
            if (!TextUtils.isEmpty(installerLabel)) {
                pmInstaller = installerLabel;
            } else if(!TextUtils.isEmpty(installerPackage)) {
                pmInstaller = installerPackage;
            } else {
                pmInstaller = context.getResources().getString(R.string.word_unknown);
            }
        } catch (Exception e) {
            // An exception from either lookup leaves pmInstaller at the word_unknown default set
            // above.
            e.printStackTrace();
        }
        this.installer = pmInstaller;

        String pmLaunchClass = context.getResources().getString(R.string.word_unknown);
        try {
            final Intent launchIntent =  packageManager.getLaunchIntentForPackage(packageInfo.packageName);
            // A null launch intent means the package has no launcher entry and is shown as
            // word_none. An exception here, such as from a null component, leaves word_unknown
            // instead.
            pmLaunchClass = launchIntent == null ? context.getResources().getString(R.string.word_none) : launchIntent.getComponent().getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.launchClass = pmLaunchClass;
        this.extras = FileNameUtils.getPackageExtras(context, packageInfo.packageName);
    }

    public String getInstaller() {
        return installer;
    }

    public String getLaunchClass() {
        return launchClass;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public int getVersionCode() {
        // Reads the int versionCode field of the stored PackageInfo, not a value copied at
        // construction.
        return packageInfo.versionCode;
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

}
