/*
 * A RadioGroup that arranges its children in wrapping rows instead of a single line. onMeasure
 * measures every child, sums margin-inclusive widths per row, starts a new row when the next child
 * would pass the available width, and totals the row heights. onLayout repeats the same wrapping
 * walk to position each child. Each child's layout params are cast to MarginLayoutParams, which
 * RadioGroup's LayoutParams extend.
 */
package com.aldevex.apkexport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class RadioGroupEx extends RadioGroup {
    public RadioGroupEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int lineWidth = this.getPaddingLeft();
        int lineMaxWidth = r - l;

        int childWidth;
        int childHeight;
        int childHeightMax = 0;

        int posX = this.getPaddingLeft();
        int posY = this.getPaddingTop();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();
            // A child that would cross the right padding starts a new row: posY moves down by the
            // tallest height in the previous row.
            if (layoutParams.leftMargin + lineWidth + childWidth + layoutParams.rightMargin +
                    this.getPaddingRight() > lineMaxWidth) {
                lineWidth = this.getPaddingLeft();
                posX = this.getPaddingLeft();
                posY += childHeightMax;
                // The new row's height starts from this child alone, including its vertical
                // margins.
                childHeightMax = this.getChildAt(i).getMeasuredHeight() + layoutParams.topMargin +
                        layoutParams.bottomMargin;

            } else {
                childHeightMax = Math.max(childHeightMax, childHeight + layoutParams.topMargin +
                        layoutParams.bottomMargin);
            }

            posX += layoutParams.leftMargin;
            int top = posY + layoutParams.topMargin;
            view.layout(posX, top, posX + childWidth, top + childHeight);

            // lineWidth becomes the next free x, which already includes the left padding; the wrap
            // test above adds the right padding to it.
            posX += childWidth + layoutParams.rightMargin;
            lineWidth = posX;

        }

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth  = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Children have to be measured before their measured sizes are read below.
        this.measureChildren(widthMeasureSpec,heightMeasureSpec);
        
        int count = this.getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int childWidth;
        int childHeight;
        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();

            childWidth = childView.getMeasuredWidth()+layoutParams.leftMargin+layoutParams
                    .rightMargin;
            childHeight = childView.getMeasuredHeight()+layoutParams.topMargin+layoutParams
                    .bottomMargin;
            // Example: width 300, padding 10 on each side and three 120px children. 120 + 20 and
            // 240 + 20 fit, but 360 + 20 = 380 exceeds 300, so the third child begins row two.
            if(lineWidth+childWidth+this.getPaddingLeft()+this.getPaddingRight()>sizeWidth){
                maxHeight += lineHeight;
                maxWidth = Math.max(lineWidth,maxWidth);
                lineWidth = childWidth;
                lineHeight =  childView.getMeasuredHeight()+layoutParams.topMargin+layoutParams
                        .bottomMargin;
            }else{
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight,childHeight);
            }

            // The last row never triggers a wrap, so its height and width are added here; with no
            // children the size is just the padding.
            if(i== count-1) {
                maxHeight += lineHeight;
                maxWidth = Math.max(lineWidth, maxWidth);
            }

        }
        maxWidth += this.getPaddingLeft()+this.getPaddingRight();
        maxHeight+= this.getPaddingTop()+this.getPaddingBottom();

        // EXACTLY keeps the parent's size. AT_MOST and UNSPECIFIED report the content size, even
        // when it exceeds an AT_MOST limit.
        this.setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY?sizeWidth:maxWidth,modeHeight
                == MeasureSpec.EXACTLY?sizeHeight:maxHeight);
    }


}
