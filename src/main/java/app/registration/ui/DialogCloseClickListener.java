package app.registration.ui;

import android.view.View;

/** Closes the given dialog on click */
public final class DialogCloseClickListener implements View.OnClickListener {
  public final androidx.appcompat.app.AlertDialog dialog;

  /** @param [dialog] dialog instance */
  public DialogCloseClickListener(final androidx.appcompat.app.AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
