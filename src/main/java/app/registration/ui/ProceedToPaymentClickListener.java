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
    if (Objects.equals(this.fragment.fromActionParams, "HAVE_RECORD")) {
      var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

      var fragmentTransaction = new t2.p.b.a_2(fragmentManager);
      fragmentTransaction.h(
          R.id.fl_registration,
          SignUpTypeFragment.COMPANION.newInstance(
              null, null, null, null, null, null));
      fragmentTransaction.e();
    } else {
      var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

      var fragmentTransaction = new t2.p.b.a_2(fragmentManager);
      fragmentTransaction.h(
          R.id.fl_registration,
          SignUpTypeFragment.COMPANION.newInstance(
              fragment.page1Params,
              null,
              null,
              null,
              fragment.formData.toString(),
              null));
      fragmentTransaction.e();
    }
  }
}
