package market;

import android.content.Context;
import android.text.TextUtils;

import http.MarketRequestQueue;

/**
 * Request queue for the market lookups. The preference "market_server" (e.g. http://127.0.0.1:8080)
 * sends the market pages to a stand-in server: https://host/path becomes market_server/host/path.
 * Unset, the real addresses are used.
 */
public class MarketClient {

    public static MarketRequestQueue create(Context context) {
        return new MarketRequestQueue();
    }

    public static String url(Context context, String url) {
        String server = context.getSharedPreferences("com.aldevex.apkexport_preferences", Context.MODE_PRIVATE)
                .getString("market_server", null);
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://", server + "/");
    }
}
