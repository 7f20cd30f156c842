/*
 * Receives the payment-method lookup reply and passes a successful JSON result to the fragment's
 * handlePaymentMethodData, together with the view supplied at construction. The reply must have a
 * "success" status and a non-null body before it is parsed. The is_success flag then chooses
 * between handing off the data and showing response_message in a dismissable alert.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.view.View
import app.ui.villa.VillaPaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Villa payment method web service response listener.
 */
class PaymentMethodResponseListener(
        private val fragment: VillaPaymentMethodFragment,
        private val view: View
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(p1: String, responseStr: String?, p3: VolleyError?) {

        when {
            p1 == "success" -> {
                if (responseStr != null) {
                    try {
                        val responseObj = JSONObject(responseStr)

                        val isSuccess = responseObj.optBoolean("is_success")
                        val responseMessage = responseObj.optString("response_message")

                        if (isSuccess) {
                            // The hand-off runs only while the fragment is attached to its
                            // activity, so a reply that arrives after detachment is dropped.
                            if (fragment.isAdded) {
                                fragment.handlePaymentMethodData(view, responseObj)
                            }
                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON lands here; the generic error alert below reads a string
                        // resource through the fragment, which is why it is guarded by isAdded.
                        e.printStackTrace()

                        if (fragment.isAdded) {
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
