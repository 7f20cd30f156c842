/*
 * On click, sends the fragment's transaction reference and selected payment method to the
 * make-payment endpoint through a new ApiClient built on the fragment's activity. A
 * MakePaymentResponseHandler bound to the same fragment handles the reply.
 */
package app.payment.options;

import android.view.View;

import app.network.ApiClient;

import java.util.HashMap;

public final class PaymentSubmitClickListener implements android.view.View.OnClickListener {
   public final PaymentOptionsFragment fragment;

   public PaymentSubmitClickListener(PaymentOptionsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      PaymentOptionsFragment fragment = this.fragment;
      ApiClient client = new ApiClient(fragment.getActivity());
      HashMap params = new HashMap<>();
      // Both values are read from the fragment at click time, so the method selected most recently
      // is the one sent.
      params.put("transaction_ref_no", fragment.transactionRefNo);
      params.put("payment_method_id", fragment.selectedMethodId);
      client.post(null, "/payment/make_payment", true, params, false, true, new MakePaymentResponseHandler(fragment));
   }
}
