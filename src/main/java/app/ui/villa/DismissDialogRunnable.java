package app.ui.villa;

import t2.b.c.e;
import t2.b.c.p;

public final class DismissDialogRunnable implements Runnable {
    public final e dialog;

    @Override
    public final void run() {
        p currentDialog = this.dialog;
        // The dialog may be null, and then running does nothing.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    public DismissDialogRunnable(e dialog) {
        this.dialog = dialog;
    }
}
