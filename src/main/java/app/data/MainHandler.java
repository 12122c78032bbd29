package app.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldevex.apkexport.MyApplication;

import app.util.AppContextHolder;

/**
 * The main thread's Handler, and sharing this app's own package.
 */
public abstract class MainHandler {

    public static final Handler handler = AppContextHolder.mainHandler;

    /**
     * Shares this app's own installed package file as a stream. If its application info cannot
     * be read, the error is shown and nothing is sent.
     */
    public static void shareApp(Activity activity) {

        String sourceDir;

        try { 
            sourceDir = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).sourceDir;
        } catch (Exception e) {
            Toast.makeText(MyApplication.getInstance(), "错误：\n" + e, Toast.LENGTH_SHORT).show(); 
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, "com.aldevex.apkexport.provider", new java.io.File(sourceDir));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM , uri);
        shareIntent.setType("*/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(shareIntent, "发送")); 

    }
}
