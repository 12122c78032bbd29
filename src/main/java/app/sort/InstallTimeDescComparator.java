/*
 * Orders AppInfo by first install time, newest first, by negating the ascending comparison of app1
 * against app2.
 */
package app.sort;

import app.model.AppInfo;

import java.util.Comparator;

public class InstallTimeDescComparator implements Comparator {
   public int compareApps(AppInfo app1, AppInfo app2) {
      return -app1.getInstallTime().compareTo(app2.getInstallTime());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
