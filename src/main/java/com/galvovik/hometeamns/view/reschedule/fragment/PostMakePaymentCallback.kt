/*
 * Handles the make-payment reply for PaymentMethodFragment: on is_success the JSON goes to
 * PaymentMethodFragment.onPaymentModeLoaded, on a false flag the server's response_message is
 * shown in a dismissable alert, and unparsable text shows the general API error string.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import app.reschedule.booking.PaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostMakePaymentCallback(private val fragment: PaymentMethodFragment) :
    (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)

                        val isSuccess = responseJson.optBoolean("is_success")
                        // Read before the branch but used only when is_success is false; optString
                        // gives an empty string if the key is missing, so the alert may show no
                        // text.
                        val responseMessage = responseJson.optString("response_message")

                        if (isSuccess) {
                            // The fragment must still be added before its handler runs; a detached
                            // fragment drops the success reply silently.
                            if (fragment.isAdded) {
                                PaymentMethodFragment.onPaymentModeLoaded(
                                    fragment,
                                    responseJson
                                )
                            }
                        } else {
                            // Show the server's error message
                            val serverErrorMessage = responseMessage
                            showDismissableAlert(fragment.activity, "", serverErrorMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Call showDismissableAlert method here
                        showDismissableAlert(
                            fragment.activity,
                            "", fragment.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
