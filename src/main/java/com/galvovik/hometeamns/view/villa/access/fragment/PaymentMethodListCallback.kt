/*
 * Receives the list of available payment methods for the payment-method fragment. For a successful
 * reply, it passes the whole parsed JSON, along with the view captured at construction, to the
 * fragment's static populatePaymentMethods. Only the "success" tag with a body is processed.
 * is_success false shows response_message, and unparseable JSON shows the generic API message
 * while the fragment is attached.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import android.view.View
import app.villa.access2.VillaBookingPaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * The captured view is the one that gets populated, so the callback has to be created with the
 * fragment's current view.
 */
class PaymentMethodListCallback (private val fragment: VillaBookingPaymentMethodFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(response: String, data: String?, error: VolleyError?) {
        when (response) {
            "success" -> {
                if (data != null) {
                    try {
                        val jResponse = JSONObject(data)
                        val isSuccess = jResponse.optBoolean("is_success")
                        val responseMessage = jResponse.optString("response_message")

                        if (isSuccess) {

                            // Population is skipped when the fragment has been detached by the
                            // time the reply arrives, so no UI is touched.
                            if (fragment.isAdded) {
                                // The full response object is passed on, not only its data part,
                                // so the fragment method decides which keys to read.
                                VillaBookingPaymentMethodFragment.populatePaymentMethods(fragment, view, jResponse)

                            }

                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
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
