/*
 * Lays out its children side by side in one horizontal row, each measured to the layout's own
 * exact size, and pages between them by scrolling, so page n sits at scroll offset n times the
 * width. Touch handling runs in two stages: onInterceptTouchEvent watches a gesture until its
 * horizontal travel passes the slop and then takes it, and onTouchEvent drags the content with the
 * finger. On release it flings to a neighbour or snaps to the nearest page. Each animated page
 * change goes through smoothScrollToScreen, which starts the shared Scroller and updates
 * currentScreen at once, while computeScroll advances the scroll frame by frame.
 */
package com.aldevex.apkexport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import app.util.AppUtils;

/**
 * <p>
 * 可以左右滑动的Layout,是一个ViewGroup,里面可以放多个View,每个View占满整个屏幕
 * 由于继承自ViewGroup,避免不了事件拦截等问题
 * </p>
 *
 *
 * @title ViewPager
 */
public class ViewPager extends ViewGroup {
    
    /**
     * Obtained on the first touch event and recycled on ACTION_UP, so each gesture measures its
     * own velocity.
     */
    private VelocityTracker velocityTracker;
	
	/**
	 * Minimum fling speed in pixels per second; a release faster than this changes page however
	 * little the content was dragged.
	 */
	private static final int SNAP_VELOCITY = 800;// 设置全局throttle阀值
	
	/**
	 * The decelerate interpolator makes each animated move start fast and slow down near the
	 * target page.
	 */
	private final Scroller scroller;
	
	/** 当前位于第几屏 */
	private int currentScreen;
	/** 总共多少屏 */
	private int pageCount;
	
	/**
	 * In the intercept path this stays at the down position, so the slop test uses total travel;
	 * onTouchEvent moves it on every ACTION_MOVE, so dragging follows per-event deltas.
	 */
	private float lastMotionX;
	
	/** 当前测量的宽度 */
	private int screenWidth;

	/**
	 * <p>
	 * 根据参考上一屏与下一屏的实现方式和优化,使用TouchSlop的方式;
	 * 出现以下效果:一旦触发,无法在中途截断事件;进入另外一个事件;否则,难以优化手势冲突; 
	 * </p>
	 */
	private final int touchSlop;
	/**
	 * Same value as TOUCH_STATE_RESTING; the intercept shortcut compares against it.
	 */
	private final int restingState = 0;
	private int touchState = TOUCH_STATE_RESTING;
	private float downX;
	private float downY;
	
	private ScreenChangeListener listener;

	public ViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		scroller = new Scroller(context, new DecelerateInterpolator(1.3f));
        currentScreen = 0;
        
        // Scaled to the device density in pixels, and compared in onInterceptTouchEvent.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public void snapToDestination() {// 当移动项一个semi之后就触发这个方法来redirect到确定的semi

		final int screenWidth = getWidth();

        // Adding half a width rounds to the nearest page: with width 1080, scrollX 600 gives
        // (600+540)/1080 = 1 and scrollX 500 gives 0.
        int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;// 用于计算redirect的semi的postion

        // A velocity of 10000 is above 8000, so smoothScrollToScreen uses its shortened duration.
        smoothScrollToScreen(whichScreen, 10000); // 当移动项一个semi之后就触发这个方法来redirect到确定的semi

    }

    /**
     * 平滑滚动到指定屏幕
     * 
     * @param whichScreen
     */
    public void smoothScrollToScreen(int whichScreen, int velocity) {
    	
        // Clamping lets callers pass currentScreen - 1 or + 1 without their own bounds checks.
        int newScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        
        // Already resting on the target page, so there is no animation and no listener call.
        if(getScrollX() == (newScreen * getWidth()) ) {
        	return;
        }
        
        int delta = newScreen * getWidth() - getScrollX();
        // 速度足够快时缩短滚动时间
        float factor = (4000.0f / Math.abs(velocity / 2.0f) < 1.0f) ? .55f : 1.0f;
        // The duration is 0.4 ms per pixel, cut to 0.55 only when |velocity| exceeds 8000. A
        // velocity of 0 gives a float infinity, which keeps the factor at 1. For example, delta
        // 1080 gives 432 ms, or about 238 ms when shortened.
        int finalDuration = AppUtils.roundToInt(Math.abs(delta) * 0.4f * factor);
        scroller.startScroll(getScrollX(), 0, delta, 0, finalDuration);
        // currentScreen and the listener change when the animation starts, not when it ends.
        currentScreen = newScreen;
        if(listener!=null){
            listener.onScreenChanged(newScreen);
        }
        invalidate(); // Redraw the layout
    }

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops the
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.e("ScrollLayout", "onInterceptTouchEvent-slop:" + touchSlop);
		
		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
		        && (touchState != restingState)) {
			return true;
		}
		
		final float x = ev.getX();
        final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			//ACTION_MOVE过程中，判断移动的距离是否满足scrolling的条件
            float normalizeDis = AppUtils.roundToInt(0.4f * Math.abs(lastMotionX - x));
			if (normalizeDis > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Remember location of down touch
            //ACTION_DOWN的时候，不计算
            lastMotionX = x;
            downY = y;
            downX = x;
			// A touch that lands while the Scroller is still animating is intercepted at once, so
			// the user can catch a moving page.
			touchState = scroller.isFinished() ? TOUCH_STATE_RESTING : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_RESTING;
			break;
		}
		
		return touchState != TOUCH_STATE_RESTING;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    // 每次布局都重新摆放子View，尺寸不变时新加或重新显示的页也有位置
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			// GONE children take no space, so the next visible child moves into their slot.
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				// 调用子View伸展到全屏
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Counts every child, GONE ones included, and bounds the edge check in onTouchEvent.
		pageCount = childCount;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e("ScrollLayout", "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must be exact because every child is measured with these same specs and
		// so fills one whole page.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
			        "ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
			        "ScrollLayout only can run at EXACTLY mode!");
		}

		// After the children are measured, the scroll is reset to the current page's offset, so
		// the same page stays in view when the width changes.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		//为了恢复当前坐标
		scrollTo(currentScreen * screenWidth, 0);
	}

	static final int TOUCH_STATE_RESTING = 0;
	static final int TOUCH_STATE_SCROLLING = 1;

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        }
	    velocityTracker.addMovement(ev);
		
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
            // Stops any running animation so the finger takes over from where the page is now.
            case MotionEvent.ACTION_DOWN://当ScrollLayout没有一个子组件的时候，Down事件会被自身的onTouchEvent消费掉
                Log.e("ScrollLayout", "event down!");
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastMotionX = x;

                break;
            case MotionEvent.ACTION_MOVE:

                /**
                 * 在首屏或末屏越界滑动时，滑动距离减为三分之一
                 */
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;

                // True when dragging toward the start while already at or before offset 0; pastEnd
                // is the same test at the last page's offset.
                final boolean pastStart = deltaX < 0
                        && getScrollX() <= 0;
                final boolean pastEnd = deltaX > 0
                        && getScrollX() >= (pageCount - 1) * screenWidth;

                int scrollDeltaX = deltaX;
                if( (currentScreen==0&&pastStart)||(currentScreen==pageCount-1&&pastEnd)
                        ){
                    // Past an edge only a third of the drag is applied: a delta of -30 px scrolls
                    // by -10.
                    scrollDeltaX = AppUtils.roundToInt(deltaX / 3.0f);
                }
                scrollBy(scrollDeltaX, 0);
                break;
            case MotionEvent.ACTION_UP:

                Log.e("ScrollLayout", "event : up");
                /**
                 * 引入速率概念
                 */
                // Velocity is in pixels per second. Positive means the finger moved right, so the
                // previous page is shown.
                velocityTracker.computeCurrentVelocity(1000);
                // Also passed on to smoothScrollToScreen, where a speed above 8000 px/s shortens
                // the animation.
                int velocityX = (int)velocityTracker.getXVelocity();
                Log.e("ScrollLayout", "velocityX:" + velocityX);
                Log.e("ScrollLayout","firstX\u2588\u2588:"+downX+" nowX\u2588\u2588:"+x+" scrollX\u2588\u2588:"+getScrollX());
                //当滑动的速度快于阈值时，认为用户希望切换page，而不是以滑动到一定阈值来切换
                if (velocityX > SNAP_VELOCITY
                        && currentScreen > 0) {// 认为用户意图是想要迅速滑动到中间semi去
                    // Fling enough to move left
                    Log.e("ScrollLayout\u2588\u2588", "snap left" + currentScreen);
                    smoothScrollToScreen(currentScreen - 1, velocityX);
                } else if (velocityX < -SNAP_VELOCITY
                        && currentScreen < getChildCount() - 1) {
                    // Fling enough to move right
                    Log.e("ScrollLayout\u2588\u2588", "snap right" + currentScreen);
                    smoothScrollToScreen(currentScreen + 1, velocityX);
                } else {// 认为移动有一个semi之后就需要redirect过去的意图
                    // A slow release goes to the page that covers more than half the view, which
                    // can be a neighbour as well.
                    snapToDestination();
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Resets the shared state so the next ACTION_MOVE in onInterceptTouchEvent is not
                // taken early.
                touchState = TOUCH_STATE_RESTING;
                break;
			case MotionEvent.ACTION_CANCEL:
                // A drag taken away by a parent still settles on the nearest page.
                snapToDestination();
                touchState = TOUCH_STATE_RESTING;
                break;
        default:
			break;
		}

		// Consumes every event, those this switch ignores included, so the rest of the gesture
		// keeps coming here.
		return true;
	}
	
	@Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     *  Set a ChangeListener to listener screen Change.
     */
    public void setOnScreenChangeListener(ScreenChangeListener listener){
        this.listener = listener;
    }

    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = whichScreen;
        // Jumps at once without animation or listener call; if the width is still 0, the next
        // onMeasure restores the offset from currentScreen.
        scrollTo(whichScreen * getWidth(), 0);
    }
    
    public void setToScreen2(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        currentScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // Animates over a fixed 220 ms instead of a length-based duration, and does not notify the
        // listener.
        scroller.startScroll(getScrollX(), 0, delta, 0, 220);
        invalidate();
    }
    
    /**
     * Receives the clamped target page from smoothScrollToScreen when an animated page change
     * starts.
     */
    public interface ScreenChangeListener {
        public void onScreenChanged(int currentScreen);
    }
}
