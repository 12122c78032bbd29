// Stand-in (stubs/): a small working replacement for a zoomable ImageView library that no registry here serves.
package com.bm.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for a zoomable ImageView library (not served here): the image is fitted to the view,
 * pinch and double tap zoom it, a drag moves it, a two-finger turn rotates it, and animaFrom/animaTo animate
 * it from or back to where another ImageView showed it.
 */
public class PhotoView extends ImageView {
    public static final long ANIM_MS = 300;
    public boolean zoomEnabled, rotateEnabled;
    /** Gesture transform applied after the fit-center placement. */
    public final Matrix userMatrix = new Matrix();
    public float lastAngle = Float.NaN;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                userMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                userMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap zooms to 2x at the tap, or back to the fitted size when zoomed.
                if (currentScale() > 1.01f) {
                    userMatrix.reset();
                } else {
                    userMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /** Turns on pinch, drag and double-tap zoom. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Turns on two-finger rotation. */
    public void enableRotate() {
        rotateEnabled = true;
    }

    /** Where iv draws its image on screen now. */
    public static Info getImageViewInfo(ImageView iv) {
        int[] loc = new int[2];
        iv.getLocationOnScreen(loc);
        Drawable d = iv.getDrawable();
        RectF r = d == null || d.getIntrinsicWidth() <= 0
                ? new RectF(0, 0, iv.getWidth(), iv.getHeight())
                : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        if (d != null && d.getIntrinsicWidth() > 0) {
            iv.getImageMatrix().mapRect(r);
            r.offset(iv.getPaddingLeft(), iv.getPaddingTop());
        }
        r.offset(loc[0], loc[1]);
        return new Info(r);
    }

    /** Animates the image from where from shows it to its fitted place here. */
    public void animaFrom(Info from) {
        if (getWidth() == 0) {
            // Just made visible: start once it has been laid out.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    removeOnLayoutChangeListener(this);
                    animaFrom(from);
                }
            });
            return;
        }
        animateUser(matrixTo(from), new Matrix(), null);
    }

    /** Animates the image back to where to shows it, then runs end. */
    public void animaTo(Info to, Runnable end) {
        if (to == null || getWidth() == 0) {
            userMatrix.reset();
            apply();
            if (end != null) end.run();
            return;
        }
        animateUser(new Matrix(userMatrix), matrixTo(to), end);
    }

    /** Current zoom relative to the fitted size. */
    public float currentScale() {
        float[] v = new float[9];
        userMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled && event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle)) {
                userMatrix.postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                apply();
            }
            lastAngle = angle;
        } else if (event.getPointerCount() < 2) {
            lastAngle = Float.NaN;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's fields exist.
        if (userMatrix != null) {
            userMatrix.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    /** Fit-center placement of the drawable in this view. */
    public Matrix baseMatrix() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        return m;
    }

    public void apply() {
        Matrix m = baseMatrix();
        m.postConcat(userMatrix);
        setImageMatrix(m);
    }

    /** The gesture matrix that puts the fitted image where state shows it. */
    public Matrix matrixTo(Info state) {
        Drawable d = getDrawable();
        RectF fitted = d == null || d.getIntrinsicWidth() <= 0
                ? new RectF(0, 0, getWidth(), getHeight())
                : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        baseMatrix().mapRect(fitted);
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        RectF target = new RectF(state.imageRect);
        target.offset(-loc[0] - getPaddingLeft(), -loc[1] - getPaddingTop());
        Matrix m = new Matrix();
        m.setRectToRect(fitted, target, Matrix.ScaleToFit.FILL);
        return m;
    }

    public void animateUser(Matrix from, Matrix to, Runnable end) {
        float[] a = new float[9], b = new float[9], v = new float[9];
        from.getValues(a);
        to.getValues(b);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIM_MS);
        animator.addUpdateListener(anim -> {
            float f = (float) anim.getAnimatedValue();
            for (int i = 0; i < 9; i++) v[i] = a[i] + (b[i] - a[i]) * f;
            userMatrix.setValues(v);
            apply();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                userMatrix.set(to);
                apply();
                if (end != null) end.run();
            }
        });
        animator.start();
    }
}
