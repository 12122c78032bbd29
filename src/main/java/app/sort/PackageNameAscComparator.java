package app.sort;

import app.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PackageNameAscComparator implements Comparator {
   public Comparator collator = Collator.getInstance(Locale.US); // getInstance() is specific to a locale

   public int compareApps(AppInfo app1, AppInfo app2) {
      // Compares getPackageName() in US collation
      // order.
      return collator.compare(app1.getPackageName(), app2.getPackageName());
   }

   @Override
   public int compare(Object o1, Object o2) {
      return compareApps((AppInfo) o1, (AppInfo) o2);
   }
}
