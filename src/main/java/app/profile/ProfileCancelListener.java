/*
 * When a profile dialog is cancelled, logs the "my_account_homepage" screen view through the
 * profile activity's analytics instance.
 */
package app.profile;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.ProfileActivity;

import app.util.AppUtilsKt;

public final class ProfileCancelListener implements DialogInterface.OnCancelListener {

  public final ProfileActivity activity;

  public ProfileCancelListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface it) {
    AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics(activity), "my_account_homepage");
  }

}
