package app.util;

import android.view.View;

/**
 * View lookup for the binding classes.
 */
public abstract class ViewLookup {

    /**
     * Returns the view with the given id below root, or null.
     */
    public static View findById(View root, int id) {
        return root.findViewById(id);
    }
}
