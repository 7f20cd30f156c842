package app.registration.ui;

import android.view.View;

import com.galvovik.hometeamns.R;

/**
 * A click listener to proceed to the sign up type page, passing the entered form data
 */
public final class ProceedToFormClickListener implements View.OnClickListener {
  public final AffiliateRegistrationFragment fragment;

  /** @param [fragment] or [AffiliateRegistrationFragment] instance */
  public ProceedToFormClickListener(final AffiliateRegistrationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

    var fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(
        R.id.fl_registration,
        SignUpTypeFragment.Companion.newInstance(
            fragment.page1Params, null, null, null, fragment.formData.toString(), null));
    fragmentTransaction.commit();
  }
}
