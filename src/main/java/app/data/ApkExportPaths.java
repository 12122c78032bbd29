/*
 * Fixes one export folder path under external storage at class load.
 */
package app.data;

import app.prefs.ExternalStorage;

public abstract class ApkExportPaths {
    public static final String exportDir = ExternalStorage.getExternalStoragePath() + "/备份ApkExport";
}
