/*
 * Builds a StateListDrawable from one GradientDrawable per view state; all of them share the
 * shape, the stroke width and either a single corner radius or per-corner radii. Setters store a
 * value, mark the state as set where they have a flag, and return the builder for chaining. build
 * adds an entry only for marked states, in the order disabled, pressed, selected, focused and
 * activated, and always adds a default entry last. setNormalFill also supplies the fill for any
 * state whose fill was not set explicitly.
 */
package app.data;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public final class ShapeDrawableBuilder {

    /**
     * Each flag ending in Set marks a state whose fill or stroke was given; build adds that
     * state's entry only when one of its flags is true.
     */
    public boolean activatedFillSet;

    public int activatedFill;

    public int activatedStrokeColor;

    public boolean activatedStrokeSet;

    public int cornerRadius;

    public int disabledFill;

    public boolean disabledFillSet;

    public int disabledStrokeColor;

    public boolean disabledStrokeSet;

    public int focusedFill;

    public int focusedStrokeColor;

    public boolean focusedStrokeSet;

    public int normalFill;

    public int normalStrokeColor;

    public int pressedFill;

    public boolean pressedFillSet;

    public int pressedStrokeColor;

    public boolean pressedStrokeSet;

    /**
     * Eight floats, an x and a y radius per corner. When non-null, it replaces cornerRadius in
     * every entry.
     */
    public float[] radii;

    public int selectedFill;

    public boolean selectedFillSet;

    public int selectedStrokeColor;

    public boolean selectedStrokeSet;

    /**
     * A GradientDrawable shape constant; rectangle unless changed.
     */
    public int shape;

    public final boolean strokeFixed;

    public int strokeWidth;

    /**
     * Starts with no state marked, every color 0 (fully transparent), stroke width 0, a rectangle
     * shape and no per-corner radii.
     */
    public ShapeDrawableBuilder()
    {
        activatedFillSet = false;
        disabledFillSet = false;
        pressedFillSet = false;
        selectedFillSet = false;
        disabledStrokeSet = false;
        disabledFillSet = false;
        disabledStrokeSet = false;
        pressedFillSet = false;
        pressedStrokeSet = false;
        selectedFillSet = false;
        selectedStrokeSet = false;
        focusedStrokeSet = false;
        activatedStrokeSet = false;
        strokeFixed = false;
        shape = GradientDrawable.RECTANGLE;
        radii = null;
        normalFill = 0;
        disabledFill = 0;
        pressedFill = 0;
        selectedFill = 0;
        focusedFill = 0;
        activatedFill = 0;
        strokeWidth = 0;
        normalStrokeColor = 0;
        disabledStrokeColor = 0;
        pressedStrokeColor = 0;
        selectedStrokeColor = 0;
        focusedStrokeColor = 0;
        activatedStrokeColor = 0;
        cornerRadius = 0;
    }


    /**
     * StateListDrawable uses the first entry whose states match, so the state entries must come
     * before the default, whose empty state set matches any state. A minus sign on an attribute
     * means that state is absent, so the first entry applies to disabled views.
     */
    public StateListDrawable build() {
        StateListDrawable listDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable;
        if (disabledFillSet || disabledStrokeSet) {
            gradientDrawable = createDrawable(shape, cornerRadius, radii, disabledFill, strokeWidth, disabledStrokeColor);
            listDrawable.addState(new int[]{-android.R.attr.state_enabled}, gradientDrawable);
        }
        if (pressedFillSet || pressedStrokeSet) {
            gradientDrawable = createDrawable(shape, cornerRadius, radii, pressedFill, strokeWidth, pressedStrokeColor);
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        }
        if (selectedFillSet || selectedStrokeSet) {
            gradientDrawable = createDrawable(shape, cornerRadius, radii, selectedFill, strokeWidth, selectedStrokeColor);
            listDrawable.addState(new int[]{android.R.attr.state_selected}, gradientDrawable);
        }
        // Only a marked stroke adds the focused entry; focusedFill alone never adds it.
        if (focusedStrokeSet) {
            gradientDrawable = createDrawable(shape, cornerRadius, radii, focusedFill, strokeWidth, focusedStrokeColor);
            listDrawable.addState(new int[]{android.R.attr.state_focused}, gradientDrawable);
        }
        if (activatedFillSet || activatedStrokeSet) {
            gradientDrawable = createDrawable(shape, cornerRadius, radii, activatedFill, strokeWidth, activatedStrokeColor);
            listDrawable.addState(new int[]{android.R.attr.state_activated}, gradientDrawable);
        }
        gradientDrawable = createDrawable(shape, cornerRadius, radii, normalFill, strokeWidth, normalStrokeColor);
        listDrawable.addState(new int[]{}, gradientDrawable);
        return listDrawable;
    }

    /**
     * The stroke is set even at width 0 and color 0. radii, when present, takes precedence over
     * cornerRadius.
     */
    public final GradientDrawable createDrawable(int shape, int cornerRadius, float[] radii, int fill, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(shape);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        if (radii == null) {
            gradientDrawable.setCornerRadius(cornerRadius);
        } else {
            gradientDrawable.setCornerRadii(radii);
        }
        gradientDrawable.setColor(fill);
        return gradientDrawable;
    }

    public ShapeDrawableBuilder setActivatedFill(int activatedFill) {
        this.activatedFill = activatedFill;
        activatedFillSet = true;
        return this;
    }

    public ShapeDrawableBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * Also copies its color into every state fill not already marked, and always into focusedFill,
     * so a state that gets an entry through its stroke flag alone shows the normal color. Marked
     * fills are kept, so calling setPressedFill(B) before or after setNormalFill(A) leaves the
     * pressed fill at B.
     */
    public ShapeDrawableBuilder setNormalFill(int fillColor) {
        normalFill = fillColor;
        if (!disabledFillSet) {
            disabledFill = fillColor;
        }
        if (!pressedFillSet) {
            pressedFill = fillColor;
        }
        if (!selectedFillSet) {
            selectedFill = fillColor;
        }
        focusedFill = fillColor;
        if (!activatedFillSet) {
            activatedFill = fillColor;
        }
        return this;
    }

    /**
     * GradientDrawable reads radii clockwise from the top-left as x,y pairs, so bottom-right comes
     * before bottom-left. Arguments 1, 2, 3 and 4 (top-left, top-right, bottom-left, bottom-right)
     * give 1,1,2,2,4,4,3,3.
     */
    public ShapeDrawableBuilder setCornerRadii(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        radii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        return this;
    }

    /**
     * Marks the pressed state, so build adds its entry.
     */
    public ShapeDrawableBuilder setPressedFill(int pressedFill) {
        this.pressedFill = pressedFill;
        pressedFillSet = true;
        return this;
    }

}
