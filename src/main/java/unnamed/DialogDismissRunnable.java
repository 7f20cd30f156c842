/*
 * Dismisses an AlertDialog when run, for example when posted to a handler. Both modes behave
 * identically, and a null dialog makes the run do nothing.
 */
package unnamed;

public final class DialogDismissRunnable implements Runnable {
    public final int mode;
    /**
     * Must be an AlertDialog or null, because run casts it before the null check and any other
     * type throws ClassCastException.
     */
    public final Object dialog;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                androidx.appcompat.app.AppCompatDialog target = (androidx.appcompat.app.AlertDialog) this.dialog;
                if (target != null) {
                    target.dismiss();
                }
                break;
            }
            case 1: {
                androidx.appcompat.app.AppCompatDialog target = (androidx.appcompat.app.AlertDialog) this.dialog;
                if (target != null) {
                    target.dismiss();
                }
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public DialogDismissRunnable(int mode, Object dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }
}
