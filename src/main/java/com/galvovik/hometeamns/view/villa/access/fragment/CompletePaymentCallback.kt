/*
 * Handles the reply to a payment-completion request made from the booking details fragment, as a
 * function object that takes a result tag, an optional response body and an optional Volley error.
 * It acts only when the tag is "success" and a body is present, and parses that body as JSON. A
 * true is_success puts the success fragment on top in fl_villa_access. A failure shows an alert. A
 * failure with response_code "007" also stores the message in the fragment and in the host
 * activity.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaAccessSuccessFragment
import app.villa.access2.VillaBookingDetailsCPFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONException
import org.json.JSONObject

class CompletePaymentCallback (private val fragment: VillaBookingDetailsCPFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(response: String, data: String?, error: VolleyError?) {
        // Any other tag, such as an error result, is ignored, so the error argument is never read
        // here.
        when (response) {
            "success" -> {
                if (data != null) {
                    try {
                        val jResponse = JSONObject(data)
                        // optBoolean returns false when is_success is missing, so a body without
                        // that key takes the failure path.
                        val isSuccess = jResponse.optBoolean("is_success")
                        val responseMessage = jResponse.optString("response_message")

                        if (isSuccess) {
                            // Navigate to booking success screen
                            val fragmentManager = fragment.requireActivity().supportFragmentManager
                            val transaction = fragmentManager.beginTransaction()

                            // Set custom animations for moving from the right
                            transaction.setCustomAnimations(
                                R.anim.slide_in_right,  // Enter animation (new fragment comes from the right)
                                R.anim.slide_out_left,  // Exit animation (current fragment exits to the left)
                                android.R.anim.slide_in_left,  // Pop enter animation
                                android.R.anim.slide_out_right  // Pop exit animation
                            )

                            // add keeps the details fragment underneath instead of replacing it.
                            // Because of the back-stack entry, pressing Back pops the success
                            // screen and shows the details again.
                            transaction.add(R.id.fl_villa_access, VillaAccessSuccessFragment())
                            transaction.addToBackStack(null)
                            transaction.commit()

                        } else {
                            val responseCode = jResponse.optString("response_code")
                            if (responseCode == "007") {
                                // For code "007", response_message is kept in param1 and in the
                                // activity's errorMessage, but the alert shows the separate
                                // "error" field instead.
                                fragment.param1 = responseMessage

                                (fragment.activity as VillaAccessActivity).errorMessage = fragment.param1.toString()
                                val message = jResponse.optString("error")

                                // optString returns an empty string when "error" is absent, and
                                // the alert then has no message text.
                                showDismissableAlert(fragment.activity, "", message)
                            } else {
                                showDismissableAlert(fragment.activity, "", responseMessage)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // getString needs an attached fragment, so the generic alert is skipped if
                        // the fragment was detached before the response arrived.
                        if (fragment.isAdded) {
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }
}
