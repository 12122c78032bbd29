/*
 * A WebView that lets a finger on a 36dp strip along the right edge grab the scrollbar thumb and
 * drag the page. ACTION_DOWN in the strip computes the thumb's span from the scroll extent, range
 * and offset, and starts dragging when the touch falls inside it. Each ACTION_MOVE then turns the
 * finger's y into a scroll position. Only moves during a drag are consumed; every other event
 * returns false so the WebView still handles it.
 */
package com.aldevex.apkexport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attr) {
        super(context, attr);
        setupTouchListener();
    }

    public float density;
    public boolean dragging = false; // 是否正在拖动
    public boolean fastScrollEnabled = true; // 是否快速滑动
    public float dragOffset; // 拖动时的距离
    public float thumbTop, thumbBottom; // 滑块的顶部和底部

    public final void setupTouchListener() {
        // density is assigned inside this expression, so it is set before any touch handler reads
        // it.
        final float touchStripWidth = 36 * (
                density = getResources().getDisplayMetrics().density);
        setOnTouchListener((View v, MotionEvent event) -> {
            if (!fastScrollEnabled) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // Finger travel is scaled up by range / extent: with range 5000 and extent
                        // 1000, 100px past dragOffset becomes a scroll of 500.
                        int finalDy = Math.round(
                                ((float) computeVerticalScrollRange() / (
                                        computeVerticalScrollExtent())) * (event.getY() - dragOffset));
                        // Scrolls only when the result lies within 0..range - extent; a position
                        // past either end is skipped, not clamped.
                        if (finalDy > -1 && (computeVerticalScrollExtent() + finalDy
                                < computeVerticalScrollRange() + 1)) {
                            scrollTo(0, finalDy);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (event.getX() > getWidth() - touchStripWidth) {
                        if (canScrollVertically(-1) || canScrollVertically(1)) {
                            thumbTop = ((float)
                                    computeVerticalScrollExtent() / (computeVerticalScrollRange()))
                                    * computeVerticalScrollOffset();
                            thumbBottom = ((float)
                                    computeVerticalScrollExtent() / (computeVerticalScrollRange()))
                                    * (computeVerticalScrollExtent() +
                                    computeVerticalScrollOffset());

                            // 设置最小拖动区域
                            if (thumbBottom - thumbTop < density * 80) {
                                // A thumb shorter than 80dp gets 32dp of extra hit area at each
                                // end.
                                thumbTop = thumbTop - (density * 32);
                                thumbBottom = thumbBottom + (density * 32);
                            }

                            if (event.getY() > thumbTop && event.getY() < thumbBottom) {
                                // The finger's distance below the thumb's real top is subtracted
                                // from y on every move, so the thumb follows the finger.
                                dragOffset = event.getY() - ((float) computeVerticalScrollExtent()
                                        / computeVerticalScrollRange()) * computeVerticalScrollOffset();
                                dragging = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
