/*
 * Runnable that dismisses the held alert dialog when run, and does nothing if the dialog reference
 * is null.
 */
package app.payment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DialogDismissRunnable implements Runnable {
    public final AlertDialog dialog;

    public DialogDismissRunnable(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        AppCompatDialog pendingDialog = this.dialog;
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }
}
