/*
 * Runnable that dismisses the AlertDialog given at construction when it runs; a null dialog makes
 * the run do nothing.
 */
package app.villa.access2;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class DismissDialogRunnable implements Runnable {
   public final AlertDialog dialog;

   public DismissDialogRunnable(AlertDialog dialog) {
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
