/*
 * Orders AppInfo by APK size, smallest first: negating the comparison of app2 against app1 gives
 * ascending order.
 */
package app.sort;

import app.model.AppInfo;

import java.util.Comparator;

public class ApkSizeAscComparator implements Comparator {
   public int compareApps(AppInfo app1, AppInfo app2) {
      return -app2.getApkSize().compareTo(app1.getApkSize());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
