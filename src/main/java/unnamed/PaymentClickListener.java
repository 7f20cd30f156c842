/*
 * A click listener for PaymentOptionsActivity, chosen by kind. Kinds 0 and 1 both leave through
 * the activity's exit helper. Kind 2 posts the transaction reference and the chosen payment method
 * to /payment/make_payment, and PaymentOptionsMakePaymentCallback handles the reply.
 */
package unnamed;

import app.network.ApiClient;
import android.view.View;

import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity;
import com.galvovik.hometeamns.view.payment.PaymentOptionsMakePaymentCallback;

import java.util.HashMap;
import java.util.Objects;

public final class PaymentClickListener implements View.OnClickListener {
    /**
     * 0 and 1 exit, 2 submits the payment; other values throw.
     */
    public final int kind;

    public final Object activity;

    public PaymentClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                ((PaymentOptionsActivity) this.activity).getAppExitHelper().exit();
                return;
            }
            case 1: {
                ((PaymentOptionsActivity) this.activity).getAppExitHelper().exit();
                return;
            }
            case 2: {
                PaymentOptionsActivity this_ = (PaymentOptionsActivity) this.activity;
                int i = PaymentOptionsActivity.INITIAL_INDEX;
                // Fails with NullPointerException if no activity was supplied, before the request
                // is built.
                Objects.requireNonNull(this_);
                ApiClient apiClient = new ApiClient(this_);
                HashMap paramsMap = new HashMap<>();
                // Both values are read from the activity at click time, so the payment method is
                // whatever is selected when the button is tapped; transactionRefNo is sent as its
                // String.valueOf text.
                paramsMap.put("transaction_ref_no", String.valueOf(((PaymentOptionsActivity) this_).transactionRefNo));
                paramsMap.put("payment_method_id", ((PaymentOptionsActivity) this_).selectedPaymentMethodId);

                apiClient.post(null, "/payment/make_payment", true, paramsMap, false, false,
                        new PaymentOptionsMakePaymentCallback(this_));
                return;
            }
            default: {
                // Unknown kinds throw NullPointerException.
                throw null;
            }
        }
    }
}
