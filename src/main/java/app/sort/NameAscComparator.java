/*
 * Orders AppInfo by display name, ascending, with a Collator for the China locale. Names therefore
 * follow that locale's collation rules instead of raw char order.
 */
package app.sort;

import app.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameAscComparator implements Comparator {
   public Comparator collator = Collator.getInstance(Locale.CHINA); // getInstance() is specific to a locale

   public int compareApps(AppInfo app1, AppInfo app2) {
      return collator.compare(app1.getName(), app2.getName());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
