/*
 * Callback for a tapped payment method: marks only that entry in the fragment's paymentMethods
 * list as checked, records its id as selectedMethodId, then redraws the adapter.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import app.family.member.FamilyPaymentOptionsFragment
import app.ui.adapters.PaymentMethodAdapter
import com.galvovik.hometeamns.models.PaymentMethodData

class PaymentMethodSelectedHandler(
    private val fragment: FamilyPaymentOptionsFragment,
    private val paymentMethodAdapter: PaymentMethodAdapter
) : (PaymentMethodData) -> Unit {
    override fun invoke(method: PaymentMethodData) {
        // Only the tapped payment method stays checked
        for (index in 0 until fragment.paymentMethods.size) {
            // Matching is by id, so any entries sharing the tapped id all stay checked.
            fragment.paymentMethods[index].isChecked = fragment.paymentMethods[index].id == method.id
            fragment.selectedMethodId = method.id
        }
        paymentMethodAdapter.notifyDataSetChanged()
    }
}
