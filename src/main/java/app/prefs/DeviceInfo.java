package app.prefs;

/**
 * A receiver found on the network: its announced name and the address it answered from.
 */
public class DeviceInfo {
   public final String name;
   public final String ip;

   public DeviceInfo(String name, String ip) {
      this.name = name;
      this.ip = ip;
   }

   public String getName() {
      return name;
   }

   public String getIp() {
      return ip;
   }
}
