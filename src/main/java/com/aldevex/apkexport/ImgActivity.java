/*
 * Shows one image in a zoomable, rotatable PhotoView, picked by intent extras. With "zip" set,
 * "app" carries a PackageInfo and the image is the APK entry named by "path", read through
 * ZipApkReader and decoded into the bitmap field. Otherwise "app" is a package name and the view
 * shows the drawable from MainActivity.loadIconFromManifest. Only the zip path assigns bitmap, so
 * only that path has anything for onDestroy to recycle.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bm.library.PhotoView;

import zip.ZipApkReader;

public class ImgActivity extends Activity
{
    private boolean zipMode;
    private PhotoView photoView;
    private Bitmap bitmap;
    private String packageName, filePath;
    private PackageInfo packageInfo;

    /** 长按事件 */
    private boolean showLongPressToast(final View view) {
        Toast.makeText(this, "长按了", Toast.LENGTH_SHORT).show();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        zipMode = getIntent().getBooleanExtra("zip", false);
        if (zipMode)
        {
            packageInfo = getIntent().getParcelableExtra("app");
        }
        else
        {
            packageName = getIntent().getStringExtra("app");
        }

        filePath = getIntent().getStringExtra("path");
        // Falls back to the white theme when no theme extra is given; the two dark themes also get
        // a gray image background below.
        int themeId = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        boolean isDarkMode = themeId == R.style.DarkMode01 || themeId == R.style.DarkMode02;
        setTheme(themeId);
        setContentView(R.layout.activity_img);

        photoView = (PhotoView) findViewById(
                R.id.img1);
        if (isDarkMode) {
            photoView.setBackgroundColor(0xff666666);
        }

        photoView.enable();
        photoView.enableRotate();

        photoView.setOnLongClickListener(ImgActivity.this::showLongPressToast);

        if (zipMode) {
            // Starts empty so that a failed read still reaches the decode step; BitmapFactory
            // returns null for data it cannot decode, which leaves the view without an image.
            byte[] data = new byte[0];
            try (ZipApkReader apkReader = ZipApkReader.open(packageInfo.applicationInfo)) {
                data = apkReader.readEntry(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            photoView.setImageBitmap(bitmap);
        } else {
            final Drawable icon = MainActivity.loadIconFromManifest(ImgActivity.this, packageName);
            if (icon == null)
            {
                // With no icon for the package there is nothing to show, so the activity closes.
                finish();
            }
            else
            {
                photoView.setImageDrawable(icon);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
