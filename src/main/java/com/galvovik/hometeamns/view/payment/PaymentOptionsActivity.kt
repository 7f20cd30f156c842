package com.galvovik.hometeamns.view.payment

import app.ui.MainActivity

/**
 * Placeholder of the payment set's screen (owned by issue-10) so the renewal and corporate steps
 * that open it compile; the owner's version replaces it.
 */
class PaymentOptionsActivity : MainActivity() {
    @JvmField var paymentType: String? = null
    @JvmField var transactionRefNo: String? = null
}
