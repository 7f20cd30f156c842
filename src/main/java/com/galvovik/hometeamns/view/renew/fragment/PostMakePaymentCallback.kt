/*
 * Handles the server's reply to a make-payment request for the renewal flow. It implements the
 * same three-argument function type as the inline `ApiClient` callbacks in `RenewCPFragment`, so
 * it can be passed wherever they are. Only a "success" result with an `is_success` body can move
 * the payment on, by calling `RenewCPFragment.postCompletePaymentAPI`.
 */
package com.galvovik.hometeamns.view.renew.fragment

import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostMakePaymentCallback(private val fragment: RenewCPFragment) : (String, String?, com.android.volley.VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: com.android.volley.VolleyError?) {
        when (result) {
            "success" -> {
                response?.let {
                    try {
                        // A rejected reply shows its `response_message`. A body that is not valid
                        // JSON shows the generic API error instead.
                        val json = JSONObject(it)
                        val success = json.optBoolean("is_success")
                        val msg = json.optString("response_message")

                        if (success) {
                            val data = json.optJSONObject("data")
                            data?.let {
                                // `optInt` gives 0 when the key is missing, so only an explicit
                                // `payment_mode` of 2 triggers completion. Any other mode does
                                // nothing here.
                                val paymentMode = it.optInt("payment_mode")

                                // Trigger API call to complete payment
                                if(paymentMode == 2) {
                                    RenewCPFragment.postCompletePaymentAPI(fragment)
                                }
                            }

                        } else {
                            showDismissableAlert(fragment.activity, "", msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                    }
                }
            }
        }
    }
}
