/*
 * A two-thumb range slider view. The constructor reads styled attributes, and loadThumbs scales
 * the thumb bitmaps. onMeasure lays out the track and places the thumbs from leftValue and
 * rightValue, onDraw paints the track, thumbs and optional labels, and onTouchEvent moves the
 * nearer thumb. Thumb positions are pixel x coordinates between leftBound and rightBound, and the
 * notify methods turn them back into values with positionToValue. The listener gets
 * onRangeChanging on each touch down and move, and onRangeChanged once on lift.
 */
package com.aldevex.apkexport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.data.AttrIds;
import com.aldevex.apkexport.R;

public class DoubleSeekBar extends View {
    /**
     * Each notify method checks for null, so without a listener the values still update but nobody
     * is told.
     */
    public RangeListener rangeListener;

    /**
     * onRangeChanging fires on every touch down and move, and onRangeChanged fires only on
     * ACTION_UP; both receive values already converted by positionToValue.
     */
    public interface RangeListener {
        void onRangeChanged(float leftValue, float rightValue);
        void onRangeChanging(float leftValue, float rightValue);
    }

    public final int thumbPadding = 60;
    public final int trackPadding = 60;
    public int thumbHeight, thumbWidth;
    public int centerY;
    public final int minPadding = 60;
    /**
     * Pixel x centers of the two thumbs; touch handling keeps leftBound <= leftPos <= rightPos <=
     * rightBound.
     */
    public int leftPos, rightPos;
    /**
     * Only the constructor and loadThumbs see these initial numbers (bounds 60 to 460);
     * measureWidth replaces all three from the measured width.
     */
    public int trackWidth = 400;
    public int leftBound = minPadding;
    public int rightBound = leftBound + trackWidth;

    public int maxValue = 100;
    public int minValue = 0;
    /**
     * Values lie in the minValue..maxValue range; loadThumbs resets them to the full range, and
     * the notify methods overwrite them from the thumb positions.
     */
    public float leftValue, rightValue;

    /**
     * unit is concatenated into the format string that onDraw passes to String.format, so a
     * percent sign in it is read as a format directive.
     */
    public String unit = " ";
    public int precision = 20;
    public String suffix = " ";

    public int trackStrokeWidth;
    public int selectedStrokeWidth;
    public int trackColor = Color.BLUE;
    public int selectedColor = Color.BLUE;
    public int startColor = Color.BLUE;
    public int endColor = Color.BLUE;
    /**
     * These flags say which thumb the current gesture moves. A down sets at most one of them, and
     * UP or CANCEL clears both.
     */
    public boolean draggingRight;
    public boolean draggingLeft;

    public boolean showText;
    public int textSize;
    public int labelSize = 20;
    public int labelPadding = 20;
    public int textY;
    /**
     * Vertical room for labels: loadThumbs adds text or label height to the 150 base, and
     * measureHeight zeroes it when showText is false.
     */
    public int extraHeight = 150;
    public boolean labelOnTop;
    /**
     * Half the scaled thumb size, used to center each bitmap on its x position and on centerY.
     */
    public float thumbHalfHeight, thumbHalfWidth;
    public int thumbTargetWidth,thumbTargetHeight;

    public Paint linePaint;
    public Paint bitmapPaint;
    public Paint textPaint;

    public int textColor;
    public Bitmap leftThumb, rightThumb;
    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * One Paint is shared by every DoubleSeekBar instance. onDraw resets its stroke, color and cap
     * each frame, and linePaint, bitmapPaint and textPaint all end up referring to it.
     */
    public static final Paint sharedPaint = new Paint();

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getIndexCount and getIndex list only the attributes the layout or style actually set, so any
     * field that isn't set keeps its initializer above.
     */
    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, AttrIds.styleAttrs, defStyleAttr, 0);
        final int count = attributes.getIndexCount();
        // attr values are indices within AttrIds.styleAttrs
        for (int i = 0; i < count; i++) {
            final int attr = attributes.getIndex(i);
            if (attr == 8) {
                trackColor = attributes.getColor(attr, Color.BLACK);
            } else if (attr == 0) {
                selectedStrokeWidth = (int) attributes.getDimension(attr, dipToPx(getContext(), 10));
            } else if (attr == 10) {
                trackStrokeWidth = (int) attributes.getDimension(attr, dipToPx(getContext(), 10));
            } else if (attr == 11) {
                selectedColor = attributes.getColor(attr, Color.YELLOW);
            } else if (attr == 18) {
                textColor = attributes.getColor(attr, Color.BLUE);
            } else if (attr == 19) {
                textSize = attributes.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
            } else if (attr == 9) {
                showText = attributes.getBoolean(attr, false);
            } else if (attr == 5) {
                leftThumb = BitmapFactory.decodeResource(getResources(), attributes.getResourceId(attr, 0));
            } else if (attr == 4) {
                rightThumb = BitmapFactory.decodeResource(getResources(), attributes.getResourceId(attr, 0));
            } else if (attr == 6) {
                thumbTargetHeight = (int) attributes.getDimension(attr, dipToPx(getContext(), 20));
            } else if (attr == 7) {
                thumbTargetWidth = (int) attributes.getDimension(attr, dipToPx(getContext(), 20));
            } else if (attr == 3) {
                labelOnTop =  attributes.getBoolean(attr,false);
            } else if (attr == 12) {
                startColor = attributes.getColor(attr, Color.BLUE);
            } else if (attr == 14) {
                endColor = attributes.getColor(attr, Color.BLUE);
            } else if(attr == 20) {
                unit = attributes.getString(attr);
            } else if(attr == 2) {
                precision = attributes.getInt(attr, 10);
            } else if(attr == 16) {
                suffix = attributes.getString(attr);
            } else if(attr == 15) {
                labelSize = attributes.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
            } else if (attr == 13) {
                labelPadding = (int) attributes.getDimension(attr, dipToPx(getContext(), 10));
            } else if (attr == 1) {
                maxValue = attributes.getInteger(attr, 100);
            } else if (attr == 17) {
                minValue = attributes.getInteger(attr, 100);
            }
        }
        // The TypedArray has to be recycled after the last read, and no attribute is read after
        // this line.
        attributes.recycle();

        // Runs after the loop because it needs the thumb drawables, target sizes, labelOnTop,
        // textSize and labelPadding read above.
        loadThumbs();
    }

    /**
     * Maps pixel x linearly to a value, so leftBound gives minValue and rightBound gives maxValue.
     * With leftBound 80, trackWidth 440 and range 0..100, x 300 gives 220 * 100 / 440 + 0 = 50.
     */
    public final float positionToValue(float positionX) {
        return (positionX - leftBound) * (maxValue - minValue) / trackWidth + minValue;
    }

    /**
     * EXACTLY keeps the larger of the spec and the content height, AT_MOST keeps the smaller, and
     * UNSPECIFIED keeps the content height.
     */
    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        // The zeroing is permanent for this instance, so the label room added in loadThumbs is
        // dropped whenever text is hidden. For UNSPECIFIED with labels, thumbHeight 40 + 60 +
        // extraHeight 192 + 10 gives 302.
        if(!showText) extraHeight = 0;
        return mode == MeasureSpec.EXACTLY ?
                Math.max(value, thumbHeight + thumbPadding + extraHeight + 10):
                mode == MeasureSpec.AT_MOST ? Math.min(value, thumbHeight + thumbPadding + extraHeight + 10):
                thumbHeight + thumbPadding + extraHeight + 10;
    }

    /**
     * Besides sizing, this recomputes the track geometry and puts both thumbs where leftValue and
     * rightValue lie on it. Example: width 600 and thumbWidth 40 give trackWidth 440, leftBound 80
     * and rightBound 520.
     */
    public final int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        int width = mode == MeasureSpec.EXACTLY ?
                Math.max(value, thumbWidth*2 + minPadding*2):
                mode == MeasureSpec.AT_MOST ? Math.min(value, thumbWidth*2 + minPadding*2):
                thumbWidth*2 + minPadding*2;
        trackWidth = width - minPadding * 2 - thumbWidth;
        leftBound = minPadding + (thumbWidth/2);
        rightBound = leftBound + trackWidth;
        // Inverse of positionToValue. After loadThumbs the values are minValue and maxValue, so
        // the thumbs land exactly on leftBound and rightBound.
        leftPos = leftBound + Math.round((leftValue - minValue) * trackWidth / (maxValue - minValue));
        rightPos = leftBound + Math.round((rightValue - minValue) * trackWidth / (maxValue - minValue));
        return width;
    }

    /**
     * Each thumb without a drawable from the attributes falls back to the same default drawable.
     * Both bitmaps are then cut to the left thumb's width and height and scaled by the same
     * matrix.
     */
    public final void loadThumbs() {
        if(leftThumb == null)
            leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.my_seekbar_thumb2);
        if(rightThumb == null)
            rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.my_seekbar_thumb2);

        // The raw bitmap size is read first because the scale factors below divide the target size
        // by it.
        thumbHeight = leftThumb.getHeight();
        thumbWidth = leftThumb.getWidth();
        thumbHalfHeight = thumbHeight / 2.0f;
        thumbHalfWidth = thumbWidth / 2.0f;

        int targetWidth = thumbTargetWidth > 0 ? thumbTargetWidth : dipToPx(getContext(), 20);
        int targetHeight = thumbTargetHeight > 0 ? thumbTargetHeight : dipToPx(getContext(), 20);
        Matrix matrix = new Matrix();
        // A target size the layout leaves out takes the attributes' default 20dp. A 40px thumb
        // with target 20 scales by 0.5.
        matrix.postScale((float) targetWidth / thumbWidth, (float) targetHeight / thumbHeight);
        leftThumb = Bitmap.createBitmap(leftThumb, 0, 0, thumbWidth, thumbHeight, matrix, true);
        rightThumb = Bitmap.createBitmap(rightThumb, 0, 0, thumbWidth, thumbHeight, matrix, true);

        // Re-read after scaling so that the size fields describe the bitmaps onDraw actually
        // draws.
        thumbHeight = leftThumb.getHeight();
        thumbWidth = leftThumb.getWidth();
        thumbHalfHeight = thumbHeight / 2.0f;
        thumbHalfWidth = thumbWidth / 2.0f;

        // Starts with the full range selected; the bounds here are still the initial 60 and 460
        // until measureWidth runs.
        leftPos = leftBound;
        rightPos = rightBound;
        leftValue = minValue;
        rightValue = maxValue;

        // With labels on top, the room is the larger of the value text and the label block. For
        // example, textSize 42, labelPadding 20 and labelSize 20 add 42.
        if(labelOnTop)
            extraHeight += Math.max(textSize, labelPadding + labelSize);
        else
            extraHeight += textSize;
    }

    /**
     * Stores the converted values before notifying, so the labels onDraw paints match what the
     * listener received.
     */
    public final void notifyRangeFinished() {
        leftValue = positionToValue(leftPos);
        rightValue = positionToValue(rightPos);
        if(rangeListener != null) {
            rangeListener.onRangeChanged(leftValue, rightValue);
        }
    }

    /**
     * Same conversion as notifyRangeFinished but reported as in progress; it runs on every touch
     * down and move.
     */
    public final void notifyRangeChanging() {
        leftValue = positionToValue(leftPos);
        rightValue = positionToValue(rightPos);
        if(rangeListener != null) {
            rangeListener.onRangeChanging(leftValue, rightValue);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track and thumbs are vertically centered in whatever height was measured.
        centerY = getHeight() / 2;

        // sharedPaint is reconfigured here on every draw, so settings left by another instance or
        // by the previous frame are overwritten before use.
        this.linePaint = sharedPaint;
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(trackStrokeWidth);
        linePaint.setColor(trackColor);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        // The segment between the thumbs uses trackColor and trackStrokeWidth; the two outer
        // segments drawn next use selectedColor and selectedStrokeWidth.
        canvas.drawLine(leftPos, centerY, rightPos, centerY, linePaint);
        linePaint.setColor(selectedColor);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(selectedStrokeWidth);
        canvas.drawLine(leftBound, centerY, leftPos, centerY, linePaint);
        canvas.drawLine(rightPos, centerY, rightBound, centerY, linePaint);

        // Bitmaps are drawn with the same shared Paint, which still carries the outer-segment
        // settings at this point.
        if(bitmapPaint == null)
            bitmapPaint = linePaint;
        canvas.drawBitmap(leftThumb, leftPos - thumbHalfWidth, centerY - thumbHalfHeight, bitmapPaint);
        canvas.drawBitmap(rightThumb, rightPos - thumbHalfWidth, centerY - thumbHalfHeight, bitmapPaint);

        if(showText) {
            // The text baseline sits 10px above the thumb's top edge, and each label starts at its
            // thumb's left edge.
            textY = centerY - (int)thumbHalfHeight - 10;
            if(textPaint == null) textPaint = linePaint;
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            // "%.0f" rounds to a whole number, so 42.6 prints as 43 followed by unit.
            canvas.drawText(String.format("%.0f"+unit, leftValue), leftPos - thumbHalfWidth, textY, textPaint);
            canvas.drawText(String.format("%.0f"+unit, rightValue), rightPos - thumbHalfWidth, textY, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because measureWidth also sets trackWidth, the bounds and the
        // thumb positions.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is ignored; returning true below keeps this view receiving the rest of
        // the gesture.
        super.onTouchEvent(event);
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer thumb by the midpoint between them. With leftPos 100 and
                // rightPos 300 the midpoint is 200, so a touch at 250 jumps the right thumb to
                // 250. A left touch is at or before the midpoint, so a down never moves one thumb
                // past the other and only the outer bound needs clamping.
                if (touchX > leftPos + (rightPos - leftPos) / 2.0f) {
                    draggingRight = true;
                    rightPos = (int) touchX;
                    if(rightPos > rightBound) {
                        rightPos = rightBound;
                    }
                } else {
                    draggingLeft = true;
                    leftPos = (int) touchX;
                    if(leftPos < leftBound) {
                        leftPos = leftBound;
                    }
                }
                notifyRangeChanging();
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The left thumb is clamped to leftBound..rightPos; touching at or past the right
                // thumb parks both thumbs at the same x.
                if(draggingLeft) {
                    if(touchX < leftBound) {
                        leftPos = leftBound;
                    }
                    else if(touchX >= rightPos) {
                        leftPos = rightPos;
                    } else {
                        leftPos = (int) touchX;
                    }
                    notifyRangeChanging();
                    postInvalidate();
                    // Stops a scrolling parent from intercepting the drag partway through the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if(draggingRight) {
                    if(touchX > rightBound) {
                        rightPos = rightBound;
                    }
                    else if(touchX <= leftPos) {
                        rightPos = leftPos;
                    } else {
                        rightPos = (int) touchX;
                    }
                    notifyRangeChanging();
                    postInvalidate();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            // CANCEL clears the flags without calling onRangeChanged, so the values stay as the
            // last move left them.
            case MotionEvent.ACTION_CANCEL:
                draggingRight = false;
                draggingLeft = false;
                break;
            // The final values are computed from the release position before the drag flags are
            // cleared.
            case MotionEvent.ACTION_UP:
                notifyRangeFinished();
                draggingRight = false;
                draggingLeft = false;
                break;
            default: break;
        }
        return true;
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnDSeekBarChangeListener(RangeListener listener) {
        this.rangeListener = listener;
    }
}
