/*
 * Maps Android API levels to display names in a public static HashMap that a static initializer
 * fills once, when the class is first loaded. The keys run without gaps from 1 to 36, plus one key
 * outside that run. A lookup for any other level returns null from HashMap.get.
 */
package app.util;

import java.util.HashMap;

public abstract class AndroidVersions {
   /**
    * Only the reference is final: any caller can add or overwrite entries. Keys are Integer API
    * levels, so an int passed to get is autoboxed.
    */
   public static final HashMap<Integer, String> VERSION_NAMES = new HashMap<>();

   static {
      VERSION_NAMES.put(1, "Android 1.0");
      VERSION_NAMES.put(2, "Android 1.1");
      VERSION_NAMES.put(3, "Android 1.5");
      VERSION_NAMES.put(4, "Android 1.6");
      VERSION_NAMES.put(5, "Android 2.0");
      VERSION_NAMES.put(6, "Android 2.0.1");
      VERSION_NAMES.put(7, "Android 2.1");
      VERSION_NAMES.put(8, "Android 2.2");
      VERSION_NAMES.put(9, "Android 2.3");
      VERSION_NAMES.put(10, "Android 2.3.3");
      VERSION_NAMES.put(11, "Android 3.0");
      VERSION_NAMES.put(12, "Android 3.1");
      VERSION_NAMES.put(13, "Android 3.2");
      VERSION_NAMES.put(14, "Android 4.0");
      VERSION_NAMES.put(15, "Android 4.0.3");
      VERSION_NAMES.put(16, "Android 4.1");
      VERSION_NAMES.put(17, "Android 4.2");
      VERSION_NAMES.put(18, "Android 4.3");
      VERSION_NAMES.put(19, "Android 4.4");
      VERSION_NAMES.put(20, "Android 4.4W");
      VERSION_NAMES.put(21, "Android 5.0");
      VERSION_NAMES.put(22, "Android 5.1");
      VERSION_NAMES.put(23, "Android 6.0");
      VERSION_NAMES.put(24, "Android 7.0");
      VERSION_NAMES.put(25, "Android 7.1");
      VERSION_NAMES.put(26, "Android 8.0");
      VERSION_NAMES.put(27, "Android 8.1");
      VERSION_NAMES.put(28, "Android 9.0");
      VERSION_NAMES.put(29, "Android 10.0");
      VERSION_NAMES.put(30, "Android 11.0");
      VERSION_NAMES.put(31, "Android 12.0");
      VERSION_NAMES.put(32, "Android 12L");
      VERSION_NAMES.put(33, "Android 13.0");
      VERSION_NAMES.put(34, "Android 14.0");
      VERSION_NAMES.put(35, "Android 15.0");
      VERSION_NAMES.put(36, "Android 16.0");
      // This is the only key outside the consecutive 1 to 36 range.
      VERSION_NAMES.put(10000, "魔术版本号");
   }
}
