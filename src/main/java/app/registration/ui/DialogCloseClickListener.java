package app.registration.ui;

import android.view.View;

/** Closes the given dialog on click */
public final class DialogCloseClickListener implements View.OnClickListener {
  public final t2.b.c.e dialog;

  /** @param [dialog] dialog instance */
  public DialogCloseClickListener(final t2.b.c.e dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
