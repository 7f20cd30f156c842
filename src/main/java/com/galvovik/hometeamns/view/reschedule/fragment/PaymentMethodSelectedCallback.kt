package com.galvovik.hometeamns.view.reschedule.fragment

import app.core.main.view.reschedule.fragment.ReschedulePaymentMethodFragment
import app.ui.adapters.PaymentMethodAdapter
import com.galvovik.hometeamns.models.PaymentMethodData

/**
 * Keeps the selection single: only the entry whose id matches is checked, every other entry is
 * cleared, and the chosen id is stored.
 */
class PaymentMethodSelectedCallback(
    private val fragment: ReschedulePaymentMethodFragment,
    private val paymentMethodAdapter: PaymentMethodAdapter
) : (PaymentMethodData) -> Unit {

    override fun invoke(data: PaymentMethodData) {

        for (i in 0 until fragment.paymentMethods.size) {
            if (fragment.paymentMethods[i].id == data.id) {
                fragment.paymentMethods[i].checked = true
            } else {
                fragment.paymentMethods[i].checked = false
            }
            // This runs inside the loop, so an empty list leaves selectedPaymentMethodId
            // unchanged.
            fragment.selectedPaymentMethodId = data.id
        }

        // The whole list is redrawn because any row's checked state may have changed.
        paymentMethodAdapter.notifyDataSetChanged()
    }
}
