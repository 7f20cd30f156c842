/*
 * Sends a make-payment request for the payment fragment's current transaction and selected payment
 * method. The server response goes to a PostMakePaymentCallback bound to the same fragment.
 */
package app.registration.ui;

import android.view.View;

import com.galvovik.hometeamns.view.registration.fragment.PaymentFragment;
import com.galvovik.hometeamns.view.registration.fragment.PostMakePaymentCallback;

import java.util.HashMap;

import app.network.ApiClient;
import app.util.AppUtilsKt;

/** Sends the make payment request for the selected payment method */
public final class PaymentMakeClickListener implements View.OnClickListener {
  public final PaymentFragment fragment;

  /** @param [fragment] PaymentFragment instance */
  public PaymentMakeClickListener(final PaymentFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // post make payment
    var apiClient = new ApiClient(fragment.getActivity());
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    // Both values are read from the fragment at click time, so a selection changed before the
    // click is the one sent. String.valueOf turns each into text for the form map.
    paramsMap.put("transaction_ref_no", String.valueOf(fragment.transactionRefNo));
    paramsMap.put("payment_method_id", String.valueOf(fragment.selectedPaymentMethodId));
    // Unlike the connected-device posts, no username is passed as the first argument.
    apiClient.post(
        null,
        "/payment/make_payment",
        true,
        paramsMap,
        false,
        false,
        new PostMakePaymentCallback(fragment));
  }
}
