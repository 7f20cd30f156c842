package app.corporate.payment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity;
import com.galvovik.hometeamns.view.profile.corporate.fragment.CorporateCPFragment$postMakePaymentAPI$1;

import java.util.HashMap;

import app.network.ApiClient;
import app.util.AppUtilsKt;

public final class PaymentTermsClickListener implements View.OnClickListener {
    public final ConfirmPaymentFragment2 fragment;
    public final View rootView;

    public PaymentTermsClickListener(ConfirmPaymentFragment2 confirmPaymentFragment2, View view) {
        this.fragment = confirmPaymentFragment2;
        this.rootView = view;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = (CheckBox) this.rootView.findViewById(R.id.cb_confirm_payment_terms);
        // Without the terms checkbox ticked, only a toast is shown and nothing is sent.
        if (checkBox.isChecked()) {
            ConfirmPaymentFragment2 confirmPaymentFragment2 = this.fragment;
            double netTotal = confirmPaymentFragment2.netTotal;
            // A net total of zero or below, other than -1, calls make_payment directly with
            // payment_method_id 0. A positive total or -1 opens PaymentOptionsActivity instead.
            if (netTotal != -1.0d && !(netTotal > ((double) 0))) {
                ApiClient apiClient = new ApiClient(confirmPaymentFragment2.k());
                HashMap hashMap = new HashMap();
                // The reference is sent as its string form.
                hashMap.put("transaction_ref_no", String.valueOf(confirmPaymentFragment2.transactionRefNo));
                hashMap.put("payment_method_id", 0);
                AppUtilsKt.callApi(apiClient, null, "/payment/make_payment", true, hashMap, false, false, new CorporateCPFragment$postMakePaymentAPI$1(confirmPaymentFragment2), 32, null);
                return;
            }
            Intent intent = new Intent(confirmPaymentFragment2.v0(), PaymentOptionsActivity.class);
            // CORPORATE_TYPE tells PaymentOptionsActivity which flow this payment belongs to.
            intent.putExtra("transactionRefNo", confirmPaymentFragment2.transactionRefNo);
            intent.putExtra("type", "CORPORATE_TYPE");
            confirmPaymentFragment2.u0().startActivity(intent);
            return;
        }
        ConfirmPaymentFragment2 confirmPaymentFragment22 = this.fragment;
        Context context = confirmPaymentFragment22.v0();
        GlobalFunctionKt.showShortToast(context, "Please read and agree to the Membership Terms & Conditions.");
    }
}
