/*
 * Turns TransferSession callbacks into dialogs and toasts. The constructor creates the session
 * with itself as the callback; if that throws, an error dialog shows the exception, session stays
 * null and bound becomes false. A refused receive or a started session cancels the waiting dialog.
 * A started session opens a progress dialog with a stop button, progress callbacks update it, and
 * an interrupted receive or a finished send closes it and reports the outcome. Each dialog field
 * is set to null after it is cancelled, so later callbacks can tell whether one is open.
 */
package app.data;

import app.prefs.ProgressDialog;
import app.prefs.TransferSession;
import app.util.ToastUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.aldevex.apkexport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the dialogs and toasts for a transfer session.
 */
public class TransferDialogController implements TransferSession.TransferCallback {

    public final Context context;

    public TransferSession session;

    public AlertDialog dialog;

    public ProgressDialog progressDialog;

    /**
     * True once the session was created; false after the constructor caught a failure.
     */
    public boolean bound;

    public final ArrayList queue = new ArrayList();


    public TransferDialogController(Context context) {
        this.context = context;
        this.bound = true;
        try {
            this.session = new TransferSession(context, this);
        } catch (Exception e) {
            // Bind/setup failure is reported and no session is retained.
            new AlertDialog.Builder(this.context)
                    .setTitle(this.context.getResources().getString(R.string.word_error))
                    .setMessage(this.context.getResources().getString(R.string.info_bind_port_error) + e)
                    .setPositiveButton(this.context.getResources().getString(R.string.dialog_button_confirm), (dialogInterface, i) -> onBindErrorDismiss(dialogInterface, i))
                    .show();
            this.bound = false;
        }
    }

    public static void onBindErrorDismiss(DialogInterface dialogInterface, int i) {
        // no-op; the dialog dismissal is the side effect
    }


    @Override
    public void onReceiveRefused() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
            this.dialog = null;
        }
        ToastUtil.showShortToast(this.context, this.context.getResources().getString(R.string.toast_receive_refuse));
    }

    @Override
    public void onListReceived(List devices) {
    }

    @Override
    public void onReceiveInterrupted() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        ToastUtil.showShortToast(this.context, this.context.getResources().getString(R.string.toast_receive_interrupt));
    }

    /**
     * A null or empty error means success and shows a toast. Otherwise the session is closed and
     * an error dialog shows the message. The progress dialog is closed in both cases.
     */
    @Override
    public void onSendFinished(String error) {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        this.progressDialog = null;

        if (TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(this.context, this.context.getResources().getString(R.string.toast_sending_complete));
        } else {
            this.session.close();
            new AlertDialog.Builder(this.context)
                    .setTitle(this.context.getResources().getString(R.string.dialog_send_error_title))
                    .setMessage(this.context.getResources().getString(R.string.dialog_send_error_message) + error)
                    .setPositiveButton(this.context.getResources().getString(R.string.dialog_button_confirm), (dialogInterface, i) -> onSendErrorDismiss(dialogInterface, i))
                    .show();
        }
    }

    public static void onSendErrorDismiss(DialogInterface dialogInterface, int i) {
        // no-op; the dialog dismissal is the side effect
    }

    /**
     * Updates are dropped while no progress dialog exists; the file name is not used.
     */
    @Override
    public void onProgress(long finished, long size, String filename, long speed) {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(finished, size, speed);
        }
    }

    @Override
    public void onSessionStarted(TransferSession startedSession) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
            this.dialog = null;
        }
        // A progress dialog that is still showing is reused, so repeated start callbacks do not
        // stack dialogs.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new ProgressDialog(this.context, this.context.getResources().getString(R.string.dialog_send_title));
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    this.context.getResources().getString(R.string.word_stop),
                    (dialogInterface, i) -> onStopClicked(dialogInterface, i));
            this.progressDialog.show();
        }
    }

    public final void onStopClicked(DialogInterface dialogInterface, int i) {
        // Does nothing when no session exists, as after a failed construction.
        if (this.session != null) {
            this.session.stop();
        }
    }
}
