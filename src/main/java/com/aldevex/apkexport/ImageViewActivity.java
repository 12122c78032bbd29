/*
 * Shows an image that, when tapped, passes its on-screen info to a PhotoView. The PhotoView
 * animates from that info into a zoomable, rotatable view. Tapping the PhotoView, or pressing back
 * while it is visible, animates it back to the saved info and then swaps visibility to show the
 * plain image again. Back while the PhotoView is hidden closes the screen as usual.
 */
package com.aldevex.apkexport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.Info;
import com.bm.library.PhotoView;

public class ImageViewActivity extends Activity {

    ImageView img;
    PhotoView photoView;
    /**
     * Set on each image tap and reused by both closing paths as the animation target.
     */
    Info mPhotoInfo;

    @Override
    public void onBackPressed() {
        if (photoView.getVisibility() == View.VISIBLE) {
            photoView.animaTo(mPhotoInfo, new Runnable() {
                @Override
                public void run() {
                    photoView.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        img = (ImageView) findViewById(R.id.img);

        photoView = (PhotoView)findViewById(R.id.photoview);
        photoView.enable();
        photoView.enableRotate();

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info is taken from the tapped view before it is hidden and the PhotoView
                // animates from it.
                mPhotoInfo = PhotoView.getImageViewInfo((ImageView)v);
                img.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                photoView.animaFrom(mPhotoInfo);

            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.animaTo(mPhotoInfo, new Runnable() {
                    @Override
                    public void run() {
                        photoView.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }
}
