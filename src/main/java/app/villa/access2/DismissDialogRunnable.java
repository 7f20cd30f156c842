package app.villa.access2;

/**
 * Dismisses the given dialog when run, e.g. after a delay.
 */
public final class DismissDialogRunnable implements Runnable {
   public final t2.b.c.e dialog;

   public DismissDialogRunnable(t2.b.c.e dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      t2.b.c.p dialog = this.dialog;
      // A null dialog is ignored.
      if (dialog != null) {
         dialog.dismiss();
      }

   }
}
