/*
 * Holds one app's details as mutable fields that other code fills and reads. Every field is
 * public, and each getter or setter reads or writes exactly one field with no checks, conversion
 * or side effects. Direct field access and the accessors are therefore interchangeable. Nothing is
 * computed here, so display text such as sizeText and versionText has to be set on its own, apart
 * from the raw values it sits beside.
 */
package app.model;

import android.graphics.Bitmap;

public class AppInfo {
    public String title;
    public String name;
    public String packageName;
    public int versionCode;
    public String versionName;
    /**
     * A plain string copied in and out unchanged. No code here gives it a format or checks it for
     * uniqueness.
     */
    public String selectionKey;
    public String apkPath;
    /**
     * Stays null until setIcon is called, so code that draws it must handle a missing icon.
     */
    public Bitmap icon;
    /**
     * It stays 0 until set, as does minSdk.
     */
    public int targetSdk;
    public String installer;
    /**
     * Not computed from lastUpdateTime. Setting one leaves the other as it was.
     */
    public String timeText;
    /**
     * These three are boxed Long, so unlike the int fields they start as null rather than 0.
     * Unboxing one before it is set throws NullPointerException.
     */
    public Long apkSize;
    public Long installTime;
    public Long lastUpdateTime;
    /**
     * Not derived from apkSize. Setting apkSize leaves this text as it was, and the reverse holds
     * too.
     */
    public String sizeText;
    /**
     * The boolean fields start false until their setters are called.
     */
    public boolean system;
    public int minSdk;
    public boolean frozen;
    public boolean fromIconPack;
    /**
     * Independent of versionName and versionCode. Setting either of those does not update this
     * text.
     */
    public String versionText;
    public String getVersionText() {
        return versionText;
    }
    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }
    public String getVersionName() {
        return versionName;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public String getSelectionKey() {
        return this.selectionKey;
    }

    public void setSelectionKey(String selectionKey) {
        this.selectionKey = selectionKey;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getTargetSdk() {
        return this.targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getInstaller() {
        return this.installer;
    }

    public void setInstaller(String value) {
        this.installer = value;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public void setFrozen(boolean value) {
        this.frozen = value;
    }

    public boolean isFromIconPack() {
        return this.fromIconPack;
    }

    public void setFromIconPack(boolean value) {
        this.fromIconPack = value;
    }

    public boolean isSystem() {
        return this.system;
    }

    public void setSystem(boolean value) {
        this.system = value;
    }

    /**
     * Returns null if setApkSize was never called or was given null, so assigning it to a long
     * needs a null check.
     */
    public Long getApkSize() {
        return this.apkSize;
    }

    public void setApkSize(Long apkSize) {
        this.apkSize = apkSize;
    }

    public String getTimeText() {
        return this.timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public Long getInstallTime() {
        return this.installTime;
    }

    public void setInstallTime(Long installTime) {
        this.installTime = installTime;
    }

    public Long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * Stores the value only. timeText is not refreshed from it.
     */
    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
