/*
 * Dismisses the activity's e-mail dialog and then logs the "my_account_edit_profile" screen view.
 */
package app.profile;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EditProfileDialogClickListener implements View.OnClickListener {
  public final EditProfileActivity activity;

  @Override
  public final void onClick(View it) {
    EditProfileActivity.getEmailDialogView(activity).dismiss();
    FirebaseAnalytics analytics = activity.firebaseAnalytics;
    // The dialog is already dismissed at this point. If the analytics field was never initialised,
    // the code throws after the dismissal instead of logging.
    if (analytics != null) {
      AppUtilsKt.logScreenView(analytics, "my_account_edit_profile");
      return;
    }
    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
    throw null;
  }

  public EditProfileDialogClickListener(EditProfileActivity activity) {

    this.activity = activity;
  }

}
