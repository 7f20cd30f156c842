package app.registration.ui;

/** Dismisses the given dialog if there is one */
public final class DismissDialogRunnable implements Runnable {

  public final androidx.appcompat.app.AlertDialog dialog;

  public DismissDialogRunnable(androidx.appcompat.app.AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run(){
    if (this.dialog != null)
      this.dialog.dismiss();
  }
}
