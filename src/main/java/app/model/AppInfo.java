package app.model;

import android.graphics.Bitmap;

/**
 * Plain holder for one app's display data. The fields are public, so the getters and setters are
 * not the only way values change, and nothing here keeps the fields consistent with each other.
 */
public class AppInfo {
    public String title;
    public String name;
    public String version;
    public int versionCode;
    public String activityName;
    public String description;
    public String note;
    public Bitmap icon;
    /**
     * Independent of icon. It stays 0 until set, and neither field is derived from the other.
     */
    public int iconResId;
    public String path;
    /**
     * Not computed from apkSize. Setting one leaves the other as it was.
     */
    public String sizeText;
    /**
     * These three are boxed Long and stay null until set, so unboxing an unset one into a long
     * throws NullPointerException.
     */
    public Long apkSize;
    public Long installTime;
    public Long lastUpdateTime;
    public String installer;
    /**
     * All booleans stay false until set.
     */
    public boolean selected;
    public int targetSdk;
    public boolean system;
    public boolean enabled;
    public String sourceDir;
    public String getSourceDir() {
        return sourceDir;
    }
    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
    public String getActivityName() {
        return activityName;
    }
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSystem() {
        return this.system;
    }

    public void setSystem(boolean value) {
        this.system = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public Long getApkSize() {
        return this.apkSize;
    }

    public void setApkSize(Long apkSize) {
        this.apkSize = apkSize;
    }

    public String getSizeText() {
        return this.sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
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

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
