/*
 * Dismisses a stored dialog when run and does nothing if none was given, so it can be posted to a
 * handler to close the dialog later.
 */
package app.reschedule.booking;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DismissDialogTask implements Runnable {

    public final AlertDialog dialog;

    public DismissDialogTask(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        AppCompatDialog dialog = this.dialog;

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
