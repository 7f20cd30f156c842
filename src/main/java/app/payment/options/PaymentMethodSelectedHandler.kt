package app.payment.options

import app.ui.adapters.PaymentMethodAdapter
import com.galvovik.hometeamns.models.PaymentMethodData

/**
 * Keeps the selection single: only the tapped method stays checked, and its id becomes the one
 * sent with make_payment.
 */
class PaymentMethodSelectedHandler(
    private val fragment: PaymentOptionsFragment,
    private val paymentMethodAdapter: PaymentMethodAdapter
) : (PaymentMethodData) -> Unit {
    override fun invoke(method: PaymentMethodData) {
        for (index in 0 until fragment.paymentMethods.size) {
            fragment.paymentMethods[index].isChecked = fragment.paymentMethods[index].id == method.id
        }
        fragment.selectedMethodId = method.id
        // Any row's check mark may have changed, so the whole list is rebound.
        paymentMethodAdapter.notifyDataSetChanged()
    }
}
