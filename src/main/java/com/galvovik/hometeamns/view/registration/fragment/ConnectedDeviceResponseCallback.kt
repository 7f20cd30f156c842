/*
 * A completion handler of the shape (String, String?, VolleyError?) -> Unit that opens
 * PaymentConfirmationActivity for the captured email, with "member_registration" as the module
 * extra. It ignores all three arguments, so the page opens whatever the request's outcome.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.view.registration.PaymentConfirmationActivity

class ConnectedDeviceResponseCallback(private val fragment: PaymentFragment, private val email: String) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(success: String, result: String?, error: VolleyError?) {
        val showPaymentConfirmationPage = Intent(fragment.requireContext(), PaymentConfirmationActivity::class.java)
        showPaymentConfirmationPage.putExtra("firebase_module", "member_registration")
        showPaymentConfirmationPage.putExtra("email", email)
        fragment.startActivity(showPaymentConfirmationPage)
    }
}
