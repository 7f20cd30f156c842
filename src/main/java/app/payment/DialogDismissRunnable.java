package app.payment;

import t2.b.c.e;
import t2.b.c.p;

public final class DialogDismissRunnable implements Runnable {
    public final e dialog;

    public DialogDismissRunnable(e dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        p pendingDialog = this.dialog;
        // With a null dialog, the runnable does nothing.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }
}
