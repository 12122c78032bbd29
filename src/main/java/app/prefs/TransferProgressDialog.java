package app.prefs;

import android.content.Context;

/**
 * The receiving screen's name for ProgressDialog.
 */
public class TransferProgressDialog extends ProgressDialog {
   public TransferProgressDialog(Context context, String title) {
      super(context, title);
   }
}
