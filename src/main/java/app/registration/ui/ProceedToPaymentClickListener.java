/*
 * Moves from affiliate registration to the sign-up type page. The fragment's fromActionParams
 * decides what is carried over. The value HAVE_RECORD opens the page with every argument null. Any
 * other value, including null, passes page1Params and the form data as text.
 */
package app.registration.ui;

import android.view.View;

import com.galvovik.hometeamns.R;

import java.util.Objects;

/** Opens the sign up type page, passing the form data unless a record already exists */
public final class ProceedToPaymentClickListener implements View.OnClickListener {
  public final AffiliateRegistrationFragment fragment;

  public ProceedToPaymentClickListener(final AffiliateRegistrationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Objects.equals accepts a null fromActionParams, which takes the else branch.
    if (Objects.equals(this.fragment.fromActionParams, "HAVE_RECORD")) {
      var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

      var fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(
          R.id.fl_registration,
          SignUpTypeFragment.Companion.newInstance(
              null, null, null, null, null, null));
      fragmentTransaction.commit();
    } else {
      var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

      var fragmentTransaction = fragmentManager.beginTransaction();
      // page1Params goes in the first slot and the form data string in the fifth; the other four
      // arguments stay null.
      fragmentTransaction.replace(
          R.id.fl_registration,
          SignUpTypeFragment.Companion.newInstance(
              fragment.page1Params,
              null,
              null,
              null,
              fragment.formData.toString(),
              null));
      fragmentTransaction.commit();
    }
  }
}
