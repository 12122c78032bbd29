/*
 * Reads app settings from the default SharedPreferences, and each getter supplies its own default
 * when the key is absent. getSavePath chooses between two results. With external saving on, it
 * builds a label from the saved segment. Otherwise it uses getDefaultFolder, which joins the
 * external storage root with a normalized folder name.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.data.ApkExportPaths;

public abstract class SettingsStore {
   /**
    * Falls back to the device brand when no name is stored, and to "MyDevice" if reading
    * preferences throws.
    */
   public static String getDeviceName(Context context) {
      try {
         return getPrefs(context).getString("device_name", Build.BRAND);
      } catch (Exception e) {
         e.printStackTrace();
         return "MyDevice";
      }
   }

   /**
    * With save_external on, this returns a display label followed by the stored segment, or the
    * bare label when no segment is set. Otherwise it returns an absolute path.
    */
   public static String getSavePath(Context context) {
      if (isSaveExternal(context)) {
         String segment = getSavepathSegment(context);
         return "外置储存/" + (segment == null ? "" : segment);
      }
      return getDefaultFolder(context);
   }

   public static String getSavepathUri(Context context) {
      return getPrefs(context).getString("savepath_uri", "");
   }

   public static SharedPreferences getPrefs(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static String getDefaultFolder(Context context) {
      String folder = null;
      try {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         folder = prefs.getString("User_MainFolder", "/备份ApkExport");
      } catch (Exception e) {
         e.printStackTrace();
         return ApkExportPaths.exportDir;
      }
      // An empty name is the storage root, as in AppSettings.getBackupFolder.
      if (folder.isEmpty()) {
         folder = "/";
      }
      // firstChar is taken before the trailing slash is stripped. So "/" becomes "" and the result
      // is the bare storage root, while "Backup/" becomes "/Backup".
      String lastChar = folder.substring(folder.length() - 1);
      String firstChar = folder.substring(0, 1);
      if (lastChar.equals("/")) {
         folder = folder.substring(0, folder.length() - 1);
      }
      if (!firstChar.equals("/")) {
         folder = "/" + folder;
      }
      return ExternalStorage.getExternalStoragePath() + folder;
   }

   public static boolean isSaveExternal(Context context) {
      return getPrefs(context).getBoolean("save_external", false);
   }

   /**
    * The port is stored as a string, so a non-numeric value makes Integer.parseInt throw
    * NumberFormatException.
    */
   public static int getPortNumber(Context context) {
      return Integer.parseInt(getPrefs(context).getString("port_number", "6565"));
   }

   public static String getSavepathSegment(Context context) {
      String s = getPrefs(context).getString("savepath_segment", "");
      return TextUtils.isEmpty(s) ? null : s;
   }

   /**
    * Where discovery datagrams go: empty (the default) broadcasts them; a host such as 127.0.0.1
    * reaches a receiver on that host only.
    */
   public static String getTransferHost(Context context) {
      return getPrefs(context).getString("transfer_host", "");
   }
}
