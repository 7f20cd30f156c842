package app.registration.ui;

import android.view.View;

/** Dismisses the given dialog on click */
public final class DialogDismissClickListener implements View.OnClickListener {
  public final t2.b.c.e dialog;

  /** @param [dialog] dialog instance */
  public DialogDismissClickListener(final t2.b.c.e dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
