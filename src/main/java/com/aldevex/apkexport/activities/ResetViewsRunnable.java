/*
 * Runs after the PhotoView zoom-out to hide the photo and show the thumbnail again.
 */
package com.aldevex.apkexport.activities;

import android.view.View;

public class ResetViewsRunnable implements Runnable {

    public final ImageViewActivity activity;

    public ResetViewsRunnable(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageViewActivity.getPhotoView(activity).setVisibility(View.GONE);
        ImageViewActivity.getThumbnailView(activity).setVisibility(View.VISIBLE);
    }
}
