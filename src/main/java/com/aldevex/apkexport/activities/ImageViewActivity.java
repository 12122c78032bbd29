/*
 * Switches between a thumbnail ImageView and a zoomable, rotatable PhotoView, animating between
 * them with the library's Info for the thumbnail's position. Tapping the thumbnail records that
 * Info and zooms in; tapping the photo or pressing Back zooms back to it and then swaps the views
 * again. A zoom-in must set photoInfo before any zoom-out, and it does, because the photo is
 * visible only after one.
 */
package com.aldevex.apkexport.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.aldevex.apkexport.R;

/*
 * 图片查看器
 */
public class ImageViewActivity extends Activity {

    public Info photoInfo;

    public PhotoView photoView;

    public ImageView thumbnailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        thumbnailView = findViewById(R.id.img);
        photoView = findViewById(R.id.photoview);

        photoView.enable();
        photoView.enableRotate();

        // 给显示缩略图的imageView添加单击监听事件
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomIntoPhoto(v);
            }
        });
        // 给显示高清图的photoView添加单击监听事件
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOutPhoto(v);
            }
        });

    }

    // 关闭显示高清大图，返回到显示缩略图继续
    public void zoomOutPhoto(View v) {
        // ResetViewsRunnable runs after the animation and restores the thumbnail, as
        // restoreThumbnail does for Back.
        photoView.animaTo(photoInfo, new ResetViewsRunnable(this));
    }

    // 开始显示高清大图
    public void zoomIntoPhoto(View v) {
        // 取得缩略图的显示信息
        photoInfo = PhotoView.getImageViewInfo(thumbnailView);

        thumbnailView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);

        // 执行
        photoView.animaFrom(photoInfo);
    }

    public void restoreThumbnail() {
        photoView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back while zoomed in only zooms out; a second Back leaves the screen.
        if (photoView.getVisibility() == View.VISIBLE) {
            photoView.animaTo(photoInfo, new Runnable() {
                @Override
                public void run() {
                    restoreThumbnail();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * These static accessors give ResetViewsRunnable access to the activity's views.
     */
    public static ImageView getThumbnailView(ImageViewActivity imageViewActivity) {
        return imageViewActivity.thumbnailView;
    }

    public static PhotoView getPhotoView(ImageViewActivity imageViewActivity) {
        return imageViewActivity.photoView;
    }
}
