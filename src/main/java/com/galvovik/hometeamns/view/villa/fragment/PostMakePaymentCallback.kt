/*
 * Handles the server reply to a villa payment request by reading the JSON envelope's is_success,
 * response_message and data fields. A successful reply with a data object, arriving while the
 * fragment is still attached, cancels the host VillaActivity's timers. For payment_mode 2 it then
 * asks the activity to complete the payment. A rejected reply shows its response_message in an
 * alert, and unparseable JSON shows the generic API error string.
 */
package com.galvovik.hometeamns.view.villa.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject

class PostMakePaymentCallback (val fragment: VillaCPFragment) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                // Only the "success" result with a non-null body is acted on; any other result
                // string or a null body leaves the screen unchanged.
                if (null != response) {
                    try {
                        val jsonResponse = JSONObject(response)
                        val isSuccess = jsonResponse.optBoolean("is_success")
                        val responseMessage = jsonResponse.optString("response_message")
                        if (isSuccess) {
                            if (fragment.isAdded) {
                                val responseData = jsonResponse.optJSONObject("data")
                                if (null != responseData) {
                                    val paymentMode = responseData.optInt("payment_mode")
                                    (fragment.activity as VillaActivity).cancelTimers()
                                    // Timers are cancelled for every payment mode; only mode 2
                                    // goes on to completePayment.
                                    if (paymentMode == 2) {
                                        (fragment.activity as VillaActivity).completePayment()
                                    }
                                }
                            }
                        } else {
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                responseMessage
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (fragment.isAdded) {
                            val errorMessage = fragment.getString(R.string.general_api_error_message)
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                errorMessage
                            )
                        }
                    }
                }
            }
        }
    }
}
