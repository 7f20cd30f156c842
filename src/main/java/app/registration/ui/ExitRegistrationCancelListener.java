/*
 * Only dismisses the dialog it is attached to. Its shared INSTANCE holds no state and serves as
 * the exit prompt's negative-button listener.
 */
package app.registration.ui;

import android.content.DialogInterface;

/** Dismisses the exit registration confirmation dialog */
public final class ExitRegistrationCancelListener implements DialogInterface.OnClickListener {
  public static final ExitRegistrationCancelListener INSTANCE = new ExitRegistrationCancelListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
