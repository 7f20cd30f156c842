/*
 * Opens PaymentConfirmationActivity once the connected-device request returns, whatever its
 * status, response or error. The activity receives fixed module and type extras and the email
 * typed into the registration form.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.content.Intent
import android.widget.EditText
import app.registration.ui.AffiliateRegistrationFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.PaymentConfirmationActivity

class AffiliatePostConnectedDeviceCallback(
    private val fragment: AffiliateRegistrationFragment
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        // A fragment that is no longer added has no context to start an activity from, so the
        // reply is dropped.
        if (!fragment.isAdded) return
        val intent = Intent(fragment.requireContext(), PaymentConfirmationActivity::class.java)
        intent.putExtra("firebase_module", "affiliate_registration")
        intent.putExtra("type", "affiliate")
        // If the fragment view or the email field is missing, the safe calls yield null and
        // toString() sends the text "null".
        intent.putExtra(
            "email",
            fragment.view?.findViewById<EditText>(R.id.ed_personal_email)?.text
                .toString()
        )
        fragment.startActivity(intent)
    }
}
