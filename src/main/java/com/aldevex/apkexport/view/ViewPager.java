/*
 * Horizontal pager that lays its children side by side, each measured to the pager's full size,
 * and moves between them by scrolling its own content. Touches go first through
 * onInterceptTouchEvent, which claims a gesture once horizontal movement passes the slop, and then
 * into onTouchEvent, which drags the content and on release picks a page from fling velocity or
 * position. Page changes run through smoothScrollToScreen, which sets currentScreen and notifies
 * the listener at once, then lets the Scroller animate while computeScroll applies each frame. The
 * two touch methods share touchState and lastX.
 */
package com.aldevex.apkexport.view;

import app.util.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class ViewPager extends ViewGroup {
  public static final String TAG = ViewPager.class.getSimpleName();
  public final int restingState = 0;
  public final Scroller scroller;
  /**
   * Minimum finger movement, in pixels, before a drag is taken from the children.
   */
  public final int touchSlop;
  /**
   * Page being shown or, while an animation runs, the page being scrolled to.
   */
  public int currentScreen;
  public VelocityTracker velocityTracker;
  public float downX;
  public float lastX;
  public float lastY;
  public OnPageChangeListener onPageChangeListener;
  /**
   * Refreshed from the child count on each layout; the edge checks in onTouchEvent read it.
   */
  public int pageCount;
  /**
   * Width from the last measure, used to find where the last page ends.
   */
  public int screenWidth;
  /**
   * 静止状态
   */
  public int touchState = 0;

  public ViewPager(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewPager(Context context, AttributeSet attrs,
                   int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.scroller = new Scroller(context, new DecelerateInterpolator(1.3F));
    currentScreen = 0;
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

  }

  /**
   * Picks the page whose midpoint the scroll has passed: with width 1080 and scrollX 600, (540 +
   * 600) / 1080 gives page 1, while scrollX 500 gives page 0. The velocity of 10000 always selects
   * the shorter duration.
   */
  public void snapToDestination() {
    int width = getWidth();
    smoothScrollToScreen((width / 2 + getScrollX()) / width, 10000);
  }

  public void smoothScrollToScreen(int screen, int velocity) {
    screen = Math.max(0, Math.min(screen, getChildCount() - 1));
    int dx = getWidth() * screen - getScrollX();
    // When already at the target nothing runs, so currentScreen and the listener are left as they
    // are.
    if (getScrollX() != (screen * getWidth())) {
      final float msPerPixel = 0.4f;
      // 速度足够快时缩短动画时长
      final float exactDuration = Math.abs(dx)
          * msPerPixel
          * (4000f / Math.abs(velocity / 2f) < 1f ? 0.55f : 1f);
      // Duration is 0.4 ms per pixel, cut to 0.55 of that when |velocity| / 2 exceeds 4000. For dx
      // 1080 at velocity 10000 that is about 238 ms. At velocity 0 the ratio is infinite, so the
      // full 432 ms applies.
      int duration = AppUtils.roundToInt(exactDuration);

      scroller.startScroll(getScrollX(), 0, dx, 0, duration);

      //滚动动画完成之前就设置了新的currentScreen，此处要滚动到的位置
      currentScreen = screen;
      if (onPageChangeListener != null) {
        // Fires even when screen equals the previous page, as when a short drag snaps back.
        onPageChangeListener.onPageSelected(screen);
      }
      invalidate();// invalidate()调用后，会促使父View对该子View重新绘制
    }
  }


  public void computeScroll() {
    // Called by the framework while drawing; posting another invalidate keeps frames coming until
    // the Scroller finishes.
    if (this.scroller.computeScrollOffset()) {
      scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
      postInvalidate();
    }
  }


  public int getCurScreen() {
    return this.currentScreen;
  }

  public boolean onInterceptTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    // restingState is 0, the state at rest, so any active drag steals every later MOVE from the
    // children.
    if ((action == MotionEvent.ACTION_MOVE) && (touchState != restingState)) {
      return true;
    }
    final float x = event.getX();
    final float y = event.getY();

    switch (action) {
      case MotionEvent.ACTION_MOVE:
        // In this method lastX is set only on DOWN, so this measures from the down point. The
        // distance is scaled by 0.32 and rounded before comparing with touchSlop.
        final int diff = AppUtils.roundToInt(Math.abs(this.lastX - x) * 0.32f);

        if (diff > touchSlop) {
          this.touchState = 1;
        }
        break;

      case MotionEvent.ACTION_DOWN:
        this.lastX = x;
        this.lastY = y;
        this.downX = x;
        // A touch that lands during an animation is claimed at once, so the pager, not a child,
        // stops the animation in onTouchEvent.
        this.touchState = scroller.isFinished() ? 0 : 1;
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchState = 0;
        break;
      default:
        break;
    }
    return touchState != 0;
  }


  /**
   * Positions on every pass, also when the size stays, so added or shown pages get their bounds.
   * GONE children take no width but still count in pageCount.
   */
  public void onLayout(boolean changed, int l, int t,
                       int r, int b) {
    this.pageCount = getChildCount();
    int childLeft = 0;
    for (int i = 0; i < this.pageCount; ++i) {
      final View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        final int childWidth = child.getMeasuredWidth();
        child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
        childLeft += childWidth;
      }

    }
  }


  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    //get attachedLayout width
    int width = screenWidth = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    // Each page takes the pager's full size, so both dimensions must be exact; any other mode
    // throws.
    if (widthMode != MeasureSpec.EXACTLY) {
      throw new IllegalStateException(
          "ScrollLayout only canmCurScreen run at EXACTLY mode!");
    }
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    if (heightMode != MeasureSpec.EXACTLY) {
      throw new IllegalStateException(
          "ScrollLayout only can run at EXACTLY mode!");
    }
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }
    // Keeps the current page in view after a size change. It also applies a page set by
    // setToScreen before the pager had a width.
    scrollTo(currentScreen * width, 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Created lazily for each gesture and recycled on UP.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);

    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // screen切换的动画效果尚未结束，强制终止
        if (!scroller.isFinished()) {
          // The content stays where the last frame left it, and the drag continues from there.
          scroller.abortAnimation();
        }
        this.lastX = x;
        break;

      case MotionEvent.ACTION_MOVE:
        // Positive when the finger moves left, which scrolls toward later pages.
        int deltaX = (int) (lastX - x);
        lastX = x;

        // For example, a deltaX of -30 past the first page scrolls by only -10.
        if ((currentScreen == 0 && (deltaX < 0 && getScrollX() <= 0))
            || (currentScreen == pageCount - 1
            && (deltaX > 0 && getScrollX() >= (pageCount - 1) * screenWidth))) {
          // 超出首尾页时减速跟随
          scrollBy(AppUtils.roundToInt(deltaX / 3f), 0);

        } else {
          // Scroll to follow the motion event
          scrollBy(deltaX, 0);

        }

        break;
      case MotionEvent.ACTION_CANCEL:
        // A drag taken away mid-way still settles on the nearest page.
        snapToDestination();
        touchState = 0;
        break;
      case MotionEvent.ACTION_UP:

        // Units of 1000 give pixels per second; more than 800 either way counts as a fling.
        velocityTracker.computeCurrentVelocity(1000);
        int velocityX = (int) velocityTracker.getXVelocity();

        if (velocityX > 800 && currentScreen > 0) {
          // Fling enough to move left
          smoothScrollToScreen(currentScreen - 1, velocityX);
        } else if (velocityX < -800
            && currentScreen < (getChildCount() - 1)) {
          // Fling enough to move right
          smoothScrollToScreen(currentScreen + 1, velocityX);
        } else {
          snapToDestination();
        }

        if (this.velocityTracker != null) {
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }
        this.touchState = 0;
        break;
    }
    // Every event is consumed, so the pager receives the rest of the gesture.
    return true;
  }

  public void requestLayout() {
    super.requestLayout();
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    this.onPageChangeListener = listener;
  }


  /**
   * Jumps without animation or a listener call. Before the first layout getWidth() is 0, so the
   * scroll lands at 0 until onMeasure scrolls to the stored page.
   */
  public void setToScreen(int whichScreen) {
    whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    currentScreen = whichScreen;
    scrollTo(whichScreen * getWidth(), 0);
  }

  /**
   * Animates over a fixed 220 ms and, unlike smoothScrollToScreen, does not notify the listener.
   */
  public void setToScreen2(int whichScreen) {
    whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    currentScreen = whichScreen;
    final int distance = whichScreen * getWidth() - getScrollX();
    scroller.startScroll(getScrollX(), 0, distance, 0, 220);
    invalidate();
  }

  /**
   * Called from smoothScrollToScreen with the target page as soon as its animation starts.
   */
  public interface OnPageChangeListener {
    void onPageSelected(int position);
  }

}
