/*
 * Only dismisses its dialog. The shared INSTANCE holds no state, so one object can serve every
 * dialog that uses it.
 */
package app.registration.ui;

import android.content.DialogInterface;

/** Dismisses the Singpass dialog */
public final class SingpassCancelListener implements DialogInterface.OnClickListener {
  public static final SingpassCancelListener INSTANCE = new SingpassCancelListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
