package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Side drawer shown as a dialog window; its content view and window layout are set by the caller.
 */
public class DrawerDialog extends Dialog {

    public DrawerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Takes the drawer's window off the screen when it is showing; the dialog can be shown again.
     */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
    }
}
