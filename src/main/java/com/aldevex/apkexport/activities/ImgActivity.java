/*
 * Shows one image full screen in a zoomable, rotatable view. The image comes either from an entry
 * inside an installed package's APK or from a plain file path, chosen by the "zip" extra. onCreate
 * applies the "mainTheme" theme, then decodes and displays the bitmap, and onDestroy recycles the
 * bitmap decoded from an archive.
 */
package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.aldevex.apkexport.R;

import apk.ApkArchive;

public class ImgActivity extends Activity {
    public String path;
    /**
     * When true, path names an entry inside the APK described by packageInfo rather than a file on
     * disk.
     */
    public boolean isZip;
    public String appName;
    public PhotoView photoView;
    public Bitmap bitmap;
    public PackageInfo packageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isZip = getIntent().getBooleanExtra("zip", false);
        if (isZip) {
            packageInfo = getIntent().getParcelableExtra("app");
            path = getIntent().getStringExtra("path");
        } else {
            appName = getIntent().getStringExtra("app");
            path = getIntent().getStringExtra("path");
        }
        int mainTheme = getIntent().getIntExtra("mainTheme", R.style.WhiteTheme);
        boolean blackBackground = (mainTheme == R.style.DarkMode01 || mainTheme == R.style.DarkMode02);
        // The theme must be applied before setContentView so the inflated views pick it up.
        setTheme(mainTheme);
        setContentView(R.layout.activity_img);
        photoView = findViewById(R.id.img1);
        if (blackBackground) {
            photoView.setBackgroundColor(0xFF666666);
        }

        photoView.enable();
        photoView.enableRotate();

        // 设置图片的长按事件
        photoView.setOnLongClickListener(v -> {
            Toast.makeText(ImgActivity.this, "长按了", Toast.LENGTH_SHORT).show();
            // Returning false leaves the long press unconsumed, so other long-press handling still
            // runs after the toast.
            return false;
        });

        if (isZip) {
            // Stays empty if opening or reading the archive fails; decoding an empty array gives
            // null, so the view is left without an image and the screen stays open.
            byte[] bytes = new byte[0];
            try {
                ApkArchive apkArchive = ApkArchive.open(packageInfo.applicationInfo);
                try {
                    bytes = apkArchive.readBytes(path);
                } catch (Throwable readError) {
                    if (apkArchive != null) {
                        try {
                            apkArchive.close();
                        } catch (Throwable closeError) {
                            // The read error is still the one thrown, with any close failure
                            // attached to it as suppressed.
                            readError.addSuppressed(closeError);
                        }
                    }
                    throw readError;
                }
                apkArchive.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            photoView.setImageBitmap(bitmap);
        } else {
            // Kept in a local, so onDestroy does not recycle this bitmap.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception ignored) {
            }
            if (bitmap == null || bitmap.isRecycled()) {
                finish();
                return;
            }
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

}
