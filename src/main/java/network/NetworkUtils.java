package network;

import app.util.AppContextHolder;
import com.aldevex.apkexport.activities.FileReceiveActivity;

/**
 * transfer.NetworkUtils (isWifiConnected) plus the local address for the share screen.
 */
public abstract class NetworkUtils extends transfer.NetworkUtils {

   /**
    * The local IPv4 address, or "0" when there is none.
    */
   public static String getLocalIp() {
      String ip = FileReceiveActivity.getLocalIpAddress(AppContextHolder.appContext);
      return ip == null ? "0" : ip;
   }
}
