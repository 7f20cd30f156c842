package app.registration.ui;

import android.content.DialogInterface;
import android.view.View;

/** Launches the Singpass flow and dismisses the dialog */
public final class ClearStepDialogListener implements DialogInterface.OnClickListener{
  public final PersonalInfoFragment fragment;

  /**
   * @param [fragment] PersonalInfoFragment instance
   * @param [view] Inflated view object
   */
  public ClearStepDialogListener(final PersonalInfoFragment fragment, View view) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PersonalInfoFragment.launchSingpass(fragment);
    dialog.dismiss();
  }
}
