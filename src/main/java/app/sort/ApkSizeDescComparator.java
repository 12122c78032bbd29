/*
 * Orders AppInfo by APK size, largest first, by comparing app2's size against app1's; non-AppInfo
 * elements fail the cast.
 */
package app.sort;

import app.model.AppInfo;

import java.util.Comparator;

public class ApkSizeDescComparator implements Comparator {
   public int compareApps(AppInfo app1, AppInfo app2) {
      return app2.getApkSize().compareTo(app1.getApkSize());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
