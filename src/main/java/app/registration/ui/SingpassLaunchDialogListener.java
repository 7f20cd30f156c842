/*
 * On the dialog's button, starts SingpassActivity through the sign-up type fragment's result
 * launcher and then closes the dialog.
 */
package app.registration.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvovik.hometeamns.view.singpass.SingpassActivity;

/** Launches the Singpass activity and dismisses the dialog */
public final class SingpassLaunchDialogListener implements DialogInterface.OnClickListener{
  public final SignUpTypeFragment fragment;

  /** @param [fragment] SignUpTypeFragment instance */
  public SingpassLaunchDialogListener(final SignUpTypeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    var intent = new Intent(fragment.requireActivity(), SingpassActivity.class);
    // The activity's result is delivered to the callback that resultLauncher was registered with,
    // not to this listener.
    fragment.resultLauncher.launch(intent);
    dialog.dismiss();
  }
}
