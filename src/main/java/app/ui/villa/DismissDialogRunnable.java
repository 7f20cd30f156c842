/*
 * Dismisses the dialog it was built with when run; a null dialog makes the run do nothing.
 */
package app.ui.villa;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DismissDialogRunnable implements Runnable {
    public final AlertDialog dialog;

    @Override
    public final void run() {
        AppCompatDialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    public DismissDialogRunnable(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
