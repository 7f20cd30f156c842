/*
 * Click handler for the confirm button of the corporate payment fragment. It requires the terms
 * checkbox. It then either settles a zero total directly through the payment API or opens the
 * payment options screen. The fragment's netTotal and transactionRefNo are read at click time, so
 * they must be set before the button is used.
 */
package app.corporate.payment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity;

import java.util.HashMap;

import app.network.ApiClient;

public final class PaymentTermsClickListener implements View.OnClickListener {
    public final ConfirmPaymentFragment2 fragment;
    public final View rootView;

    public PaymentTermsClickListener(ConfirmPaymentFragment2 confirmPaymentFragment2, View view) {
        this.fragment = confirmPaymentFragment2;
        this.rootView = view;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = this.rootView.findViewById(R.id.cb_confirm_payment_terms);
        // An unchecked box only shows a toast, and nothing is sent.
        if (checkBox.isChecked()) {
            ConfirmPaymentFragment2 confirmPaymentFragment2 = this.fragment;
            double netTotal = confirmPaymentFragment2.netTotal;
            // A total of zero or below, other than -1, posts make_payment with payment method 0
            // and no access token. For example, 0.0 takes this path, while 25.0 or -1.0 open
            // payment options instead.
            if (netTotal != -1.0d && !(netTotal > ((double) 0))) {
                ApiClient apiClient = new ApiClient(confirmPaymentFragment2.getActivity());
                HashMap hashMap = new HashMap();
                hashMap.put("transaction_ref_no", String.valueOf(confirmPaymentFragment2.transactionRefNo));
                hashMap.put("payment_method_id", 0);
                apiClient.post(null, "/payment/make_payment", true, hashMap, false, true, new CorporateMakePaymentCallback(confirmPaymentFragment2));
                return;
            }
            // Positive totals and -1 go to PaymentOptionsActivity, tagged CORPORATE_TYPE so that
            // screen can tell which payment kind it is.
            Intent intent = new Intent(confirmPaymentFragment2.requireContext(), PaymentOptionsActivity.class);
            intent.putExtra("transactionRefNo", confirmPaymentFragment2.transactionRefNo);
            intent.putExtra("type", "CORPORATE_TYPE");
            confirmPaymentFragment2.requireActivity().startActivity(intent);
            return;
        }
        ConfirmPaymentFragment2 confirmPaymentFragment22 = this.fragment;
        Context context = confirmPaymentFragment22.requireContext();
        GlobalFunctionKt.showShortToast(context, "Please read and agree to the Membership Terms & Conditions.");
    }
}
