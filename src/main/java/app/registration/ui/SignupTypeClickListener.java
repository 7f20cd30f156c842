package app.registration.ui;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppUtilsKt;

/** Dismisses the sign up type dialog and logs the selection event */
public final class SignupTypeClickListener implements View.OnClickListener {
  public final SignUpTypeFragment analytics;
  public final androidx.appcompat.app.AlertDialog dialog;

  /**
   * @param [analytics] SignUpTypeFragment instance
   * @param [dialog] dialog instance
   */
  public SignupTypeClickListener(final SignUpTypeFragment analytics, final androidx.appcompat.app.AlertDialog dialog) {
    this.analytics = analytics;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
    String eventName = "registration_select_signup_type";
    AppUtilsKt.logEvent(firebaseAnalytics, eventName);
  }
}
