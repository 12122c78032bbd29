/*
 * A ScrollView whose right-edge scrollbar area can be grabbed to drag the content directly. On
 * ACTION_DOWN, dispatchTouchEvent rebuilds thumbRect from the current scroll position, and a touch
 * inside it, widened by the slops, starts a drag. Each ACTION_MOVE then maps the thumb's moved top
 * to a scroll offset. Consumed events never reach ScrollView's own handling, and all other events
 * pass to it unchanged.
 */
package com.aldevex.apkexport.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class FastScrollView extends ScrollView {

    public FastScrollView(Context context,AttributeSet attrs){
        super(context,attrs);
        initSlops();
    }

    private View getChildView(){
        return getChildAt(0);
    }

    public final boolean isScrollable(){
        View child = getChildView();
        // A child no taller than the view leaves nothing to scroll, so dragging never starts.
        return child!=null&&child.getHeight()>getHeight();
    }

    public boolean dragging;
    public int touchDownX,touchDownY;

    public int verticalSlop;
    public int horizontalSlop;

    public final Rect thumbRect=new Rect();

    public final int dpToPx(float dp){
        return (int)(dp*getContext().getResources().getDisplayMetrics().density+0.5f);
    }

    public final void initSlops(){
        // The hit area extends 16dp to the left of the thumb and 50dp above and below it.
        horizontalSlop=dpToPx(16f);
        verticalSlop=dpToPx(50f);
    }

    public int rightPadding;
    public void setRightPadding(int rightPadding){
        this.rightPadding = rightPadding;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                dragging=false;
                if(!isScrollable())
                    break;
                touchDownX=(int)event.getX();
                touchDownY=(int)event.getY();
                // Example: height 1000 over a child of 4000 gives ratio 0.25 and a 250px thumb,
                // and at scrollY 800 the thumb top is 200.
                float percentOfHeight=(1f*getHeight())/getChildView().getHeight();
                int thumbHeight=(int)(percentOfHeight*getHeight());
                thumbRect.left=getWidth()-rightPadding- getVerticalScrollbarWidth();
                thumbRect.right=getWidth()-rightPadding;
                thumbRect.top=(int)(getScrollY()*percentOfHeight);
                thumbRect.bottom=thumbRect.top+thumbHeight;
                if(touchDownX>=(thumbRect.left-horizontalSlop)&&touchDownX<thumbRect.right){
                    if(touchDownY>=(thumbRect.top-verticalSlop)&&touchDownY<thumbRect.bottom+verticalSlop){
                        dragging=true;
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if(dragging){
                    // Continuing the example, a 100px drag down gives movedTop 300, ratio 0.3 and
                    // scrollY 1200, clamped to 0..3000 (child height minus view height).
                    int actualDelta=(int)event.getY()-touchDownY;
                    int movedTop=thumbRect.top+actualDelta;
                    float percentOfHeight=(1f*movedTop)/getHeight();
                    int scrollY=(int)(percentOfHeight*getChildView().getHeight());
                    scrollY=scrollY>=0?scrollY:0;
                    scrollY=scrollY>(getChildView().getHeight()-getHeight())?(getChildView().getHeight()-getHeight()):scrollY;
                    setScrollY(scrollY);
                    return true;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
