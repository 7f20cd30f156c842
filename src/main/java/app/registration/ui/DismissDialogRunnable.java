package app.registration.ui;

/** Dismisses the given dialog if there is one */
public final class DismissDialogRunnable implements Runnable {

  public final t2.b.c.e dialog;

  public DismissDialogRunnable(t2.b.c.e dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run(){
    if (this.dialog != null)
      this.dialog.dismiss();
  }
}
