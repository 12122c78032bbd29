/*
 * Sets up process-wide state at startup. On Android 8.0 and later it first registers a
 * low-importance notification channel with id "0". It then stores the application in a static
 * field and hands it to AppContextHolder and AppSettings.
 */
package com.aldevex.apkexport;

import app.data.NotificationChannelHelper;
import app.util.AppContextHolder;
import app.util.AppSettings;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs; getInstance simply returns this field, so callers before that
     * point get null.
     */
    public static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 8.0以上需要设置渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelHelper.createChannel("0", "状态",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // Assigned before AppSettings.init, which is passed this field rather than this.
        instance = this;
        AppContextHolder.setAppContext(this);
        AppSettings.init(instance);

    }

}
