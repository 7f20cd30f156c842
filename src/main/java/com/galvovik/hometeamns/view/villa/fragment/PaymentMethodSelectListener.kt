package com.galvovik.hometeamns.view.villa.fragment

import app.ui.adapters.PaymentMethodAdapter
import app.ui.villa.VillaPaymentMethodFragment
import com.galvovik.hometeamns.models.PaymentMethodData

/**
 * Select payment method page listener.
 */
class PaymentMethodSelectListener(
        private val fragment: VillaPaymentMethodFragment,
        private val paymentMethodAdapter: PaymentMethodAdapter
) : (PaymentMethodData) -> Unit {

    /**
     * Invoke and mark the selected the payment method.
     */
    override fun invoke(data: PaymentMethodData) {

        // Entries whose id matches the tapped item are checked and all others cleared, so an
        // earlier selection never stays checked.
        for (i in 0 until fragment.paymentMethods.size) {

            fragment.paymentMethods[i].isChecked = fragment.paymentMethods[i].id == data.id

            // Set inside the loop, so an empty list leaves selectedMethodId unchanged.
            fragment.selectedMethodId = data.id

        }

        // notify the adapter to make selected.
        paymentMethodAdapter.notifyDataSetChanged()
    }
}
