package app.reschedule.booking

import android.view.View
import app.network.ApiClient
import app.util.postApi
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import org.json.JSONObject

/** Posts make_payment with the activity's transaction reference and the selected payment method. */
internal class PaymentContinueClickListener(
    private val fragment: PaymentMethodFragment,
) : View.OnClickListener {

    /**
     * The activity's paymentError is sent as the transaction reference, as in get_methods.
     * selectedPaymentMethodId stays -1 if no method has loaded yet.
     */
    override fun onClick(v: android.view.View) {
        postApi(
            ApiClient(fragment.activity),
            path = "/payment/make_payment",
            includeToken = true,
            payload = hashMapOf(
                "transaction_ref_no" to (fragment.activity as RescheduleActivity).paymentError,
                "payment_method_id" to fragment.selectedPaymentMethodId,
            ),
            callback = object : ApiClient.ApiCallback {
                // Only data.payment_mode 1 moves on to the web payment page. Failures are ignored.
                override fun onSuccess(response: JSONObject) = PaymentMethodFragment.onPaymentModeLoaded(fragment, response)
                override fun onFailure(error: String?) = Unit
            },
        )
    }
}
