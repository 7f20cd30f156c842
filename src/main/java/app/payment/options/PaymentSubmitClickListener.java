package app.payment.options;

import android.view.View;

import app.network.ApiClient;
import app.util.AppUtilsKt;

import com.galvovik.hometeamns.view.payment.fragment.PaymentOptionsFragment$postMakePaymentAPI$1;

import java.util.HashMap;

/**
 * Sends the make-payment request for the method currently selected in the fragment.
 */
public final class PaymentSubmitClickListener implements android.view.View.OnClickListener {
   public final PaymentOptionsFragment fragment;

   public PaymentSubmitClickListener(PaymentOptionsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      PaymentOptionsFragment fragment = this.fragment;
      ApiClient client = new ApiClient(fragment.k());
      HashMap params = new HashMap<>();
      params.put("transaction_ref_no", fragment.transactionRefNo);
      params.put("payment_method_id", fragment.selectedMethodId);
      // Reference and method id are read at click time, so each click sends a new request with the
      // current values.
      AppUtilsKt.postRequest$default(client, null, "/payment/make_payment", true, params, false, false, new PaymentOptionsFragment$postMakePaymentAPI$1(fragment), 32, null);
   }
}
