/*
 * Orders AppInfo by last update time, most recent first, by comparing app2's time against app1's.
 */
package app.sort;

import app.model.AppInfo;

import java.util.Comparator;

public class LastUpdateTimeDescComparator implements Comparator {
   public int compareApps(AppInfo app1, AppInfo app2) {
      return app2.getLastUpdateTime().compareTo(app1.getLastUpdateTime());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
