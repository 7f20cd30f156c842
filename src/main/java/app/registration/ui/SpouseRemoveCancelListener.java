/*
 * Only dismisses its dialog. The stateless shared INSTANCE is the spouse-removal prompt's
 * negative-button listener.
 */
package app.registration.ui;

import android.content.DialogInterface;

/** Dismisses the spouse removal confirmation dialog */
public final class SpouseRemoveCancelListener implements DialogInterface.OnClickListener {
  public static final SpouseRemoveCancelListener INSTANCE = new SpouseRemoveCancelListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
