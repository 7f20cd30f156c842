/*
 * Only dismisses the dialog it is attached to. Its shared INSTANCE holds no state and is the
 * leave-page prompt's negative-button listener.
 */
package app.registration.ui;

import android.content.DialogInterface;

/** Dismisses the leave page confirmation dialog */
public final class LeavePageCancelListener implements DialogInterface.OnClickListener {
  public static final LeavePageCancelListener INSTANCE = new LeavePageCancelListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
