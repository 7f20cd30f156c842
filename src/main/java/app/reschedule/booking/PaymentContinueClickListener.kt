package app.reschedule.booking

import android.view.View
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import com.galvovik.hometeamns.view.reschedule.fragment.PostMakePaymentCallback

/** Posts make_payment with the activity's transaction reference and the selected payment method. */
internal class PaymentContinueClickListener(
    private val fragment: PaymentMethodFragment,
) : View.OnClickListener {

    /**
     * The activity's paymentError is sent as the transaction reference, as in get_methods.
     * selectedPaymentMethodId stays -1 if no method has loaded yet.
     */
    override fun onClick(v: android.view.View) {
        ApiClient(fragment.activity).post(
            SharedPrefManager.getInstance(fragment.requireContext()).getAccessToken(),
            "/payment/make_payment",
            true,
            hashMapOf(
                "transaction_ref_no" to (fragment.activity as RescheduleActivity).paymentError,
                "payment_method_id" to fragment.selectedPaymentMethodId,
            ),
            false,
            true,
            // Only data.payment_mode 1 moves on to the web payment page; a refusal shows the
            // server's message.
            PostMakePaymentCallback(fragment),
        )
    }
}
