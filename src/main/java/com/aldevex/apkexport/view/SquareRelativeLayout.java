/*
 * A RelativeLayout kept square by measuring both dimensions against one spec, chosen from a styled
 * attribute. It uses width by default and height when the attribute reads "height".
 */
package com.aldevex.apkexport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.data.AttrIds;

public class SquareRelativeLayout extends RelativeLayout {
    public int squareMode = 0;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        try (final TypedArray values = this.getContext().getTheme().obtainStyledAttributes(attrs,
                AttrIds.squareByAttrs, 0, 0)) {
            // Only index 0 of AttrIds.squareByAttrs is read. "height" selects height-driven sizing,
            // and any other string or null keeps width.
            String name = values.getString(0);
            if (name != null) {
                squareMode = name.equals("height") ? 1 : 0;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both axes makes RelativeLayout size the height by the same
        // constraint as the width.
        if (squareMode == 0) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

}
