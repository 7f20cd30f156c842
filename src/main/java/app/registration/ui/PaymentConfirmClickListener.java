/*
 * Swaps the registration container to the confirm-payment page. It hands over the four page
 * parameter sets that the payment fragment holds at click time.
 */
package app.registration.ui;

import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.registration.fragment.ConfirmPaymentFragment;
import com.galvovik.hometeamns.view.registration.fragment.PaymentFragment;

/** Opens the confirm payment page */
public final class PaymentConfirmClickListener implements View.OnClickListener {

  public final PaymentFragment fragment;

  /** @param [fragment] PaymentFragment instance */
  public PaymentConfirmClickListener(final PaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    var fragmentManager = fragment.requireActivity().getSupportFragmentManager();

    var fragmentTransaction = fragmentManager.beginTransaction();
    // replace removes whatever fragment is in fl_registration. No addToBackStack call is made, so
    // Back does not undo this transaction.
    fragmentTransaction.replace(
        R.id.fl_registration,
        ConfirmPaymentFragment.Companion.newInstance(
            fragment.page1Params,
            fragment.page2Params,
            fragment.page3Params,
            fragment.page4Params));
    fragmentTransaction.commit();
  }
}
