/*
 * Gives the primary external storage directory's absolute path, or an empty string if the lookup
 * throws.
 */
package app.prefs;

import android.os.Environment;

public abstract class ExternalStorage {
   public static String getExternalStoragePath() {
      try {
         return Environment.getExternalStorageDirectory().getAbsolutePath();
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }
}
