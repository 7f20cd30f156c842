/*
 * When continue is tapped, sends the chosen payment method to /payment/make_payment, using the
 * fragment's selectedMethodId and the activity's errorMessage as the transaction reference.
 */
package app.villa.access2

import android.view.View
import app.network.ApiClient
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.PaymentMethodMakePaymentCallback

class PaymentContinueListener(
    val paymentMethodFragment: VillaBookingPaymentMethodFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        val fragment = paymentMethodFragment
        // selectedMethodId stays -1 until the method list has been populated, so a tap before then
        // sends -1.
        ApiClient(fragment.activity).post(
            null,
            "/payment/make_payment",
            true,
            hashMapOf<String, Any>(
                "transaction_ref_no" to (fragment.activity as VillaAccessActivity).errorMessage,
                "payment_method_id" to fragment.selectedMethodId
            ),
            false,
            true,
            PaymentMethodMakePaymentCallback(fragment)
        )
    }
}
