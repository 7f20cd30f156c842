/*
 * Handles the reply to a make-payment request from the booking details fragment, acting only on a
 * "success" tag with a non-null body. When is_success is true, it reads the data object and
 * continues to fragment.completePayment() only for payment mode 2. Any other mode, or a missing
 * data object, does nothing. An unsuccessful reply shows response_message, and a body that is not
 * valid JSON shows the generic API error if the fragment is still attached.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaBookingDetailsCPFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class MakePaymentCallback (private val fragment: VillaBookingDetailsCPFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(response: String, data: String?, error: VolleyError?) {
        when (response) {
            "success" -> {
                if (data != null) {
                    try {
                        val jResponse = JSONObject(data)
                        val isSuccess = jResponse.optBoolean("is_success")
                        val responseMessage = jResponse.optString("response_message")

                        if (isSuccess) {
                            // optJSONObject returns null when "data" is missing or is not an
                            // object, and that case is silently ignored.
                            val dataObj = jResponse.optJSONObject("data")

                            if (dataObj != null) {
                                // optInt returns 0 when payment_mode is missing or not numeric.
                                // For example, {"payment_mode":"x"} gives 0, so no further call is
                                // made.
                                val paymentMode = dataObj.optInt("payment_mode")

                                if (paymentMode == 2) {

                                    fragment.completePayment()

                                }
                            }

                        } else {

                            // This alert is shown even when response_message is empty, because
                            // optString turns a missing key into "".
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
