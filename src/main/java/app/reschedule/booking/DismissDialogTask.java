package app.reschedule.booking;

import t2.b.c.e;
import t2.b.c.p;

/**
 * Dismisses the dialog when run; a null dialog is skipped.
 */
public final class DismissDialogTask implements Runnable {

    public final e dialog;

    public DismissDialogTask(final e dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        p dialog = this.dialog;

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
