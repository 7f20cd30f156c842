/*
 * Marks the chosen payment method as the only checked entry in the fragment's list, stores its id
 * as the selection, then redraws through the adapter.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import app.reschedule.booking.PaymentMethodFragment
import app.ui.adapters.PaymentMethodAdapter
import com.galvovik.hometeamns.models.PaymentMethodData

class PaymentMethodSelectedCallback(
    private val fragment: PaymentMethodFragment,
    private val paymentMethodAdapter: PaymentMethodAdapter
) : (PaymentMethodData) -> Unit {

    override fun invoke(data: PaymentMethodData) {

        // Entries are matched by id; with an empty list the loop never runs, so
        // selectedPaymentMethodId stays unchanged.
        for (i in 0 until fragment.paymentMethods.size) {
            if (fragment.paymentMethods[i].id == data.id) {
                fragment.paymentMethods[i].isChecked = true
            } else {
                fragment.paymentMethods[i].isChecked = false
            }
            fragment.selectedPaymentMethodId = data.id
        }

        paymentMethodAdapter.notifyDataSetChanged()
    }
}
