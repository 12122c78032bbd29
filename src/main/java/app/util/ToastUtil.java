/*
 * Shows system toasts and custom-layout toasts, keeping one static slot for each kind. showToast
 * cancels lastToast before showing a new one, and postToast and its wrappers run it through
 * MainHandler.handler instead of calling it directly. showToastWithDelay can also schedule the
 * cancel of lastToast on mainHandler. showCustomToast reuses the single customToast, putting a
 * freshly inflated view on it at each call.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.data.MainHandler;
import com.aldevex.apkexport.MyApplication;
import com.aldevex.apkexport.R;

public abstract class ToastUtil {
    public static Toast lastToast = null;
    public static Toast customToast = null;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread in order of their
     * due time.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Toast getLastToast() {
        return lastToast;
    }

    public static Toast setLastToast(Toast toast) {
        return ToastUtil.lastToast = toast;
    }

    public static Toast getCustomToast() {
        return customToast;
    }

    public static Toast setCustomToast(Toast toast) {
        return ToastUtil.customToast = toast;
    }

    /**
     * @param duration Toast显示持续时间(ms)
     */
    public static void scheduleHideLastToast(int duration) {
        // The task runs on the main thread, where lastToast is set, after duration ms. It cancels
        // whichever toast is lastToast at that moment, not necessarily the one shown when it was
        // scheduled, and none if an earlier task already removed it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //移除销毁toast
                if (ToastUtil.getLastToast() != null) ToastUtil.getLastToast().cancel();
                ToastUtil.setLastToast(null);
            }
        }, duration);
    }

    /**
     * 显示Toast
     */
    public static void showToast(Context context, String message, int duration) {
        //消除已有的Toast
        Toast lastToast = ToastUtil.getLastToast();
        // Cancelling and clearing the previous toast first keeps only the newest message visible
        // instead of letting toasts queue up.
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = ToastUtil.setLastToast(null);
        }
        //创建新的Toast
        lastToast = Toast.makeText(context, message, duration);
        lastToast.show();
        // Stored so that the next showToast call or a scheduled hide can cancel it.
        ToastUtil.setLastToast(lastToast);
    }

    //隐藏并释放自定义Toast
    public static final Runnable hideCustomToast = new Runnable() {
        @Override
        public void run() {
            //移除销毁toast
            ToastUtil.getCustomToast().cancel();
            ToastUtil.setCustomToast(null);
        }
    };


    /**
     * 显示自定义Toast
     */
    public static void showCustomToast(Context context, String message) {
        // 获取自定义布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and then installed on the toast below, whether that
        // toast is new or reused.
        View layout = inflater.inflate(R.layout.toast_white_pie, null);
        // 获取 Toast 的布局中的 TextView
        TextView textView = layout.findViewById(R.id.toast_message);
        // 设置提示消息的文本
        textView.setText(message);
        // 取消之前的主线程任务
        mainHandler.removeCallbacks(hideCustomToast);
        //customToast为单例，已存在时不重新创建
        if (ToastUtil.getCustomToast() == null) {
            // 创建一个 Toast 对象
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            // 将自定义布局设置为 Toast 的视图
            toast.setView(layout);
            ToastUtil.setCustomToast(toast);
        } else {
            // 复用已有的Toast时更新为新的视图
            ToastUtil.getCustomToast().setView(layout);
        }
        ToastUtil.getCustomToast().show();

    }

    public static void showCustomToastDefault(String message) {
        showCustomToast(MyApplication.getInstance(), message);
    }

    public static void showShortToast(Context context, String message) {
        showToastWithDelay(message, 0);
    }

    /**
     * 在主线程中显示Toast
     *
     * @param message  Toast显示内容(String)
     * @param duration Toast显示时长(Toast.LENGTH_SHORT/Toast.LENGTH_LONG)
     */
    public static void postToast(Context context, String message, int duration) {
        // showToast runs inside the posted lambda, so the cancel-and-replace of lastToast happens
        // on that handler's thread.
        MainHandler.handler.post(() -> showToast(context, message, duration));
    }

    /**
     * 在主线程中显示短Toast
     *
     * @param message Toast显示内容(String)
     */
    public static void postShortToast(String message) {
        ToastUtil.postToast(MyApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程中显示Toast
     *
     * @param message Toast显示内容(String)
     * @param delay   0为短Toast,1为长Toast,其他值为延迟隐藏(ms)
     */
    public static void showToastWithDelay(String message, int delay) {
        // Delay 0 and 1 double as duration selectors. Any other value, e.g. 800, shows a short
        // toast and, after 800 ms, cancels whatever lastToast is then.
        if (delay == 0) {
            postToast(MyApplication.getInstance(), message, Toast.LENGTH_SHORT);
        } else if (delay == 1) {
            postToast(MyApplication.getInstance(), message, Toast.LENGTH_LONG);
        } else {
            postToast(MyApplication.getInstance(), message, Toast.LENGTH_SHORT);
            //设置最后一个toast消失时间
            ToastUtil.scheduleHideLastToast(delay);
        }
    }
}
