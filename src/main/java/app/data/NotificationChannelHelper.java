/*
 * Wraps the NotificationChannel constructor in one static call, which needs API 26 or later at run
 * time.
 */
package app.data;

import android.app.NotificationChannel;

/**
 * Isolates API 26+ notification channel creation.
 */
public abstract class NotificationChannelHelper {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
