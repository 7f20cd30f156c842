/*
 * A callback of the (String, String?, VolleyError?) shape that opens PaymentConfirmationActivity
 * with module "member_registration" and the stored email.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.view.registration.PaymentConfirmationActivity

class PostConnectedDeviceCallback(private val fragment: ConfirmPaymentFragment, private val email: String) :
    (String, String?, VolleyError?) -> Unit {
    /**
     * Result, response and error are not read, so any outcome opens the same screen.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        val intent = Intent(fragment.requireContext(), PaymentConfirmationActivity::class.java)
        intent.putExtra("firebase_module", "member_registration")
        intent.putExtra("email", email)
        fragment.startActivity(intent)
    }
}
