/*
 * Keeps a static application Context, null until setAppContext runs, and a Handler on the main
 * looper for posting to the UI thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 保存应用级 Context 与主线程 Handler。
 */
public abstract class AppContextHolder {
   public static Context appContext;
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());

   public static void setAppContext(Context context) {
      appContext = context;
   }
}
