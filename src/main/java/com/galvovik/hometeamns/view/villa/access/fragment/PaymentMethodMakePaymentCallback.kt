/*
 * Handles the reply to a payment request started from the payment-method fragment. Only the
 * "success" tag with a non-null body is parsed. When is_success is true and the fragment is still
 * attached, the whole JSON reply goes to the fragment's static navigateToPaymentModeRef, which
 * decides the next screen. An unsuccessful reply shows response_message, and malformed JSON shows
 * the generic API error.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaBookingPaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PaymentMethodMakePaymentCallback (private val fragment: VillaBookingPaymentMethodFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(response: String, data: String?, error: VolleyError?) {
        when (response) {
            "success" -> {
                if (data != null) {
                    try {
                        val jResponse = JSONObject(data)
                        val isSuccess = jResponse.optBoolean("is_success")
                        val responseMessage = jResponse.optString("response_message")

                        if (isSuccess) {

                            // If the fragment was detached while the request ran, the successful
                            // reply is dropped without any navigation.
                            if (fragment.isAdded) {

                                VillaBookingPaymentMethodFragment.navigateToPaymentModeRef(fragment, jResponse)

                            }

                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        // printStackTrace only writes to the log. The user sees the generic
                        // message below, and only while the fragment is attached.
                        e.printStackTrace()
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
