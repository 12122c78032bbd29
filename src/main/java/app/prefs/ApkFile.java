package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file chosen for sending: a path (an installed app's APK or any file) or a content Uri from a
 * share intent.
 */
public class ApkFile {
   public final File file;
   public final Uri uri;
   public final Context context;

   public ApkFile(File file) {
      this.file = file;
      this.uri = null;
      this.context = AppContextHolder.appContext;
   }

   public ApkFile(Context context, Uri uri) {
      this.file = null;
      this.uri = uri;
      this.context = context.getApplicationContext();
   }

   /**
    * The installed app whose APK this file is, or null for any other file.
    */
   public ApplicationInfo getInstalledInfo() {
      try {
         PackageManager pm = context.getPackageManager();
         PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), 0);
         if (archive == null) {
            return null;
         }
         ApplicationInfo info = pm.getApplicationInfo(archive.packageName, 0);
         return file.getPath().equals(info.sourceDir) ? info : null;
      } catch (Exception e) {
         return null;
      }
   }

   public boolean isInstalled() {
      return getInstalledInfo() != null;
   }

   public String getAppName() {
      ApplicationInfo info = getInstalledInfo();
      return info == null ? getFileName() : String.valueOf(info.loadLabel(context.getPackageManager()));
   }

   public String getFileName() {
      if (file != null) {
         return file.getName();
      }
      String name = queryString(OpenableColumns.DISPLAY_NAME);
      return name != null ? name : uri.getLastPathSegment();
   }

   /**
    * The name the receiver saves it under: an installed app's APK (always "base.apk") takes the
    * app name.
    */
   public String getSendName() {
      return isInstalled() ? getAppName() + ".apk" : getFileName();
   }

   public long getSize() {
      if (file != null) {
         return file.length();
      }
      String size = queryString(OpenableColumns.SIZE);
      return size != null ? Long.parseLong(size) : 0;
   }

   public InputStream openStream() throws IOException {
      return file != null ? new FileInputStream(file) : context.getContentResolver().openInputStream(uri);
   }

   public String queryString(String column) {
      try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
         return c != null && c.moveToFirst() ? c.getString(0) : null;
      } catch (Exception e) {
         return null;
      }
   }
}
