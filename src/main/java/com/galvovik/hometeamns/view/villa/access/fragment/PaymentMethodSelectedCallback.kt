package com.galvovik.hometeamns.view.villa.access.fragment

import app.ui.adapters.PaymentMethodAdapter
import app.villa.access2.VillaBookingPaymentMethodFragment
import com.galvovik.hometeamns.models.PaymentMethodData

class PaymentMethodSelectedCallback(private val fragment: VillaBookingPaymentMethodFragment, private val paymentMethodAdapter: PaymentMethodAdapter) : (PaymentMethodData) -> Unit {
    override fun invoke(obj: PaymentMethodData) {
        // After the loop, exactly the entries whose id equals obj.id are checked. Duplicate ids
        // would all end up checked.
        for (i in fragment.paymentMethods.indices) {
            // Set checked state - only the clicked one is true
            fragment.paymentMethods[i].isChecked = fragment.paymentMethods[i].id == obj.id

            fragment.selectedMethodId = obj.id
        }

        // Notify adapter that data has changed
        paymentMethodAdapter.notifyDataSetChanged()
    }
}
