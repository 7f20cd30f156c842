/*
 * A result callback in the (result, data, error) shape that ends the affiliate sign-up by opening
 * PaymentConfirmationActivity for the fragment it holds, marked as an affiliate registration.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.content.Intent
import app.registration.ui.VerifyAffiliateFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.view.registration.PaymentConfirmationActivity

internal class VerifyAffiliatePostConnectedDeviceCallback(
    private val fragment: VerifyAffiliateFragment
) : (String, String?, VolleyError?) -> Unit {
    /**
     * Opens payment confirmation whatever the result, data or error; a detached fragment does
     * nothing.
     */
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        if (!fragment.isAdded) return
        val intent = Intent(fragment.requireContext(), PaymentConfirmationActivity::class.java).apply {
            putExtra("firebase_module", "affiliate_registration")
            putExtra("type", "affiliate")
            // Whatever email holds is turned to text with toString, and the confirmation screen
            // shows it as the address the confirmation went to.
            putExtra("email", fragment.email.toString())
        }

        fragment.startActivity(intent)
    }
}
