package app.registration.ui;

import android.content.DialogInterface;

/** Launches the Singpass flow and dismisses the dialog */
public final class ResetStepDialogListener implements DialogInterface.OnClickListener{
  public final PersonalInfoFragment fragment;

  /** @param [fragment] PersonalInfoFragment instance */
  public ResetStepDialogListener(final PersonalInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PersonalInfoFragment.launchSingpass(fragment);
    dialog.dismiss();
  }
}
