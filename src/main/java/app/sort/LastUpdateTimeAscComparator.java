/*
 * Orders AppInfo by last update time, oldest first: negating the comparison of app2 with app1
 * yields ascending order.
 */
package app.sort;

import app.model.AppInfo;

import java.util.Comparator;

public class LastUpdateTimeAscComparator implements Comparator {
   public int compareApps(AppInfo app1, AppInfo app2) {
      return -app2.getLastUpdateTime().compareTo(app1.getLastUpdateTime());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
