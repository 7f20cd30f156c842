package app.registration.ui;

import android.view.View;

/** Dismisses the given dialog on click */
public final class DialogDismissClickListener implements View.OnClickListener {
  public final androidx.appcompat.app.AlertDialog dialog;

  /** @param [dialog] dialog instance */
  public DialogDismissClickListener(final androidx.appcompat.app.AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
