package transfer;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.prefs.SettingsStore;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network checks for the transfer screens, all through the platform.
 */
public abstract class NetworkUtils {

   /**
    * Opens the system tethering screen, or the wireless settings where that screen is missing.
    */
   public static void openTetheringSettings(Context context) {
      Intent intent = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
      try {
         context.startActivity(intent);
      } catch (ActivityNotFoundException | SecurityException e) {
         context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
      }
   }

   public static boolean isWifiConnected(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
   }

   /**
    * WifiManager.isWifiApEnabled is hidden, so it is called by reflection; false when it cannot be.
    */
   public static boolean isHotspotEnabled(Context context) {
      try {
         WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
         return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wm);
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * The addresses discovery datagrams go to: the transfer_host setting when set, else the
    * broadcast address; in tethering mode each interface's own broadcast address, since a hotspot
    * does not always pass 255.255.255.255 on.
    */
   public static List<InetAddress> getDiscoveryTargets(Context context, boolean tetheringMode) throws Exception {
      String host = SettingsStore.getTransferHost(context);
      if (!TextUtils.isEmpty(host)) {
         return Collections.singletonList(InetAddress.getByName(host));
      }
      List<InetAddress> targets = new ArrayList<>();
      if (tetheringMode) {
         for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : ni.getInterfaceAddresses()) {
               if (ni.isUp() && address.getBroadcast() != null) {
                  targets.add(address.getBroadcast());
               }
            }
         }
      }
      if (targets.isEmpty()) {
         targets.add(InetAddress.getByName("255.255.255.255"));
      }
      return targets;
   }
}
