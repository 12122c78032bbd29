package network;

import android.content.Context;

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
      Context context = AppContextHolder.appContext;
      String ip = context == null ? null : FileReceiveActivity.getLocalIpAddress(context);
      return ip == null ? "0" : ip;
   }
}
