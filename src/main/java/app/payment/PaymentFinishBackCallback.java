/*
 * Back-press handler for the payment options screen. Depending on paymentType, it copies the
 * transaction reference number into a static GlobalApp field, then finishes the activity on every
 * path.
 */
package app.payment;

import androidx.activity.OnBackPressedCallback;

import com.galvovik.hometeamns.GlobalApp;
import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity;

public final class PaymentFinishBackCallback extends OnBackPressedCallback {
    public final PaymentOptionsActivity activity;

    public PaymentFinishBackCallback(PaymentOptionsActivity paymentOptionsActivity, boolean z) {
        super(z);
        this.activity = paymentOptionsActivity;
    }

    @Override
    public void handleOnBackPressed() {
        String refNo;
        PaymentOptionsActivity paymentOptionsActivity = this.activity;
        String paymentType = paymentOptionsActivity.paymentType;
        if (paymentType != null) {
            // The switch on hashCode picks a candidate case, and equals confirms the exact text.
            // RENEW_TYPE writes GlobalApp.authToken and CORPORATE_TYPE writes
            // GlobalApp.portalHost. A null or any other type stores nothing.
            switch (paymentType.hashCode()) {
                case -1199986228:
                    if (paymentType.equals("RENEW_TYPE")) {
                        refNo = String.valueOf(paymentOptionsActivity.transactionRefNo);
                        GlobalApp.authToken = refNo;
                        break;
                    }
                    break;
                case -850949388:
                    if (paymentType.equals("CORPORATE_TYPE")) {
                        refNo = String.valueOf(paymentOptionsActivity.transactionRefNo);
                        GlobalApp.portalHost = refNo;
                        break;
                    }
                    break;
            }
        }
        paymentOptionsActivity.finish();
    }
}
