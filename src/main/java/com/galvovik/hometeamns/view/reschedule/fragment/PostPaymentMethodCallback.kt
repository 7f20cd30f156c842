/*
 * Handles the payment-method reply for PaymentMethodFragment: a successful reply is passed with
 * the captured view to PaymentMethodFragment.onPaymentMethodsLoaded, a rejected one shows the
 * server's response_message, and malformed JSON shows the general API error alert. Only the
 * "success" result with a non-null body is examined; other results end without feedback.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import android.view.View
import app.reschedule.booking.PaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostPaymentMethodCallback(
    private val fragment: PaymentMethodFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        // An absent response_message becomes an empty string, giving an alert with
                        // empty title and body.
                        val responseMessage = responseJson.optString("response_message")

                        if (isSuccess) {
                            // A late reply after the fragment is detached is dropped by the
                            // isAdded check, so onPaymentMethodsLoaded never sees a detached
                            // fragment.
                            if (fragment.isAdded) {
                                PaymentMethodFragment.onPaymentMethodsLoaded(
                                    fragment,
                                    view,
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
