package app.prefs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File names from the name templates, plus small package and network look-ups.
 */
public abstract class FileNameUtils {

   /**
    * Characters a file name may not hold on Android's storage.
    */
   public static final String INVALID_CHARS = "\\/:*?\"<>|";

   /**
    * The current value of a Calendar field (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE,
    * SECOND) as the name templates show it: months count from 1, all but the year have two digits.
    */
   public static String getCalendarPart(int field) {
      Calendar calendar = Calendar.getInstance();
      int value = calendar.get(field) + (field == Calendar.MONTH ? 1 : 0);
      return field == Calendar.YEAR ? String.valueOf(value) : String.format(Locale.ROOT, "%02d", value);
   }

   /**
    * A template with each placeholder (?N ?P ?C ?V ?A and the date ones) filled in, so that the
    * result can be checked as a file name.
    */
   public static String formatFileName(String template) {
      return template.replace("?N", "App").replace("?P", "com.app").replace("?C", "1").replace("?V", "1.0")
            .replace("?A", "1")
            .replace("?Y", getCalendarPart(Calendar.YEAR)).replace("?M", getCalendarPart(Calendar.MONTH))
            .replace("?D", getCalendarPart(Calendar.DAY_OF_MONTH)).replace("?H", getCalendarPart(Calendar.HOUR_OF_DAY))
            .replace("?I", getCalendarPart(Calendar.MINUTE)).replace("?S", getCalendarPart(Calendar.SECOND));
   }

   /**
    * False for null, blank, "." and "..", and for names holding a character of INVALID_CHARS or a
    * control character.
    */
   public static boolean isValid(String name) {
      if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) return false;
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         if (c < 32 || INVALID_CHARS.indexOf(c) >= 0) return false;
      }
      return true;
   }

   public static boolean isValidFileName(String name) {
      return isValid(name);
   }

   /**
    * Replaces each character a file name may not hold with an underscore; null gives "".
    */
   public static String sanitizeFileName(String name) {
      if (name == null) return "";
      StringBuilder sb = new StringBuilder(name.length());
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         sb.append(c < 32 || INVALID_CHARS.indexOf(c) >= 0 ? '_' : c);
      }
      return sb.toString();
   }

   /** Opens the settings screen that turns on the hotspot (Wi-Fi access point). */
   public static void showAppChooser(Activity activity) {
      openTetheringSettings(activity);
   }

   // Package look-ups of the details screen.
   /**
    * The "open by default" settings of a package: one key per intent filter the user made it the
    * default for (actions, then "scheme:" and MIME types), the value the class of the activity.
    */
   public static Map<String, String> getOpenValues(Context context, String packageName) {
      List<IntentFilter> filters = new ArrayList<>();
      List<ComponentName> activities = new ArrayList<>();
      context.getPackageManager().getPreferredActivities(filters, activities, packageName);
      Map<String, String> values = new LinkedHashMap<>();
      for (int i = 0; i < filters.size(); i++) {
         IntentFilter filter = filters.get(i);
         StringBuilder key = new StringBuilder();
         for (int j = 0; j < filter.countActions(); j++) key.append(j > 0 ? ", " : "").append(filter.getAction(j));
         for (int j = 0; j < filter.countDataSchemes(); j++) key.append(' ').append(filter.getDataScheme(j)).append(':');
         for (int j = 0; j < filter.countDataTypes(); j++) key.append(' ').append(filter.getDataType(j));
         values.put(key.toString(), activities.get(i).getClassName());
      }
      return values;
   }

   /** The label of an installed package, or null when it is not installed (or the name is null). */
   public static String getAppName(Context context, String packageName) {
      if (packageName == null) return null;
      PackageManager pm = context.getPackageManager();
      try {
         return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   /** The meta-data of a package's application element, or null when it has none or is not installed. */
   public static Bundle getPackageExtras(Context context, String packageName) {
      try {
         return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   // Network calls: one implementation, in transfer.NetworkUtils.
   public static void openTetheringSettings(Context context) {
      transfer.NetworkUtils.openTetheringSettings(context);
   }

   public static boolean isWifiConnected(Context context) {
      return transfer.NetworkUtils.isWifiConnected(context);
   }

   public static boolean isHotspotEnabled(Context context) {
      return transfer.NetworkUtils.isHotspotEnabled(context);
   }
}
