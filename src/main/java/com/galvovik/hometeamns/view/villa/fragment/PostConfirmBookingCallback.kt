/*
 * Handles the server reply to a booking confirmation for VillaTACFragment: a true success flag
 * asks the fragment to open the payment step, and anything else shows the server's message or a
 * generic error alert. Only the "success" result with a non-null body is acted on, and any other
 * result is ignored.
 */
package com.galvovik.hometeamns.view.villa.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostConfirmBookingCallback(private val fragment: VillaTACFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val respJson = JSONObject(response)
                        // optBoolean yields false when is_success is absent or not a boolean, so
                        // such a body takes the alert branch.
                        val success = respJson.optBoolean("is_success")
                        val responseMsg = respJson.optString("response_message")
                        if (success) {
                            if (fragment.isAdded) {
                                fragment.navigateToPayment(respJson)
                            }
                        } else {
                            showDismissableAlert(fragment.activity,"", responseMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (fragment.isAdded) {
                            showDismissableAlert(fragment.activity,"", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
