/*
 * Shows a yes/no confirmation when the user tries to leave the personal info page. Confirming
 * starts the login screen in a fresh task. Cancelling only dismisses the dialog through the shared
 * LeavePageCancelListener.
 */
package app.registration.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.login.LoginActivity;

/** Asks for confirmation before leaving the page and returning to login */
public final class LeavePageClickListener implements View.OnClickListener {
  public final PersonalInfoFragment fragment;

  /** @param [fragment] PersonalInfoFragment instance */
  public LeavePageClickListener(final PersonalInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    var context = fragment.requireContext();
    // The button labels are read from string resources, while the title and message are fixed
    // English text.
    var positiveText = fragment.requireActivity().getString(R.string.positive_button);
    var negativeText = fragment.requireActivity().getString(R.string.negative_button);
    GlobalFunctionKt.showConfirmDialog(
        context,
        "Are you sure you want to leave this page?",
        "All details entered will be lost.",
        positiveText,
        negativeText,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The context is read again when the user confirms, not taken from the one used to
            // build the dialog.
            Intent intent = new Intent(fragment.requireContext(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task before login opens, so
            // Back does not lead back to the entered details.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
          }
        },
        LeavePageCancelListener.INSTANCE);
  }
}
