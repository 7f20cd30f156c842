/*
 * Handles the /payment/get_methods response that PaymentFragment.onCreateView requests. If
 * is_success is true, handlePaymentMethodData refills the method list while the fragment is added;
 * if it is false, response_message is shown. Unparseable JSON shows the general API error. A
 * status other than "success", or a null body, leaves the list untouched.
 */
package com.galvovik.hometeamns.view.registration.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostPaymentMethodCallback(private val fragment: PaymentFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(success: String, result: String?, error: VolleyError?) {
        when(success) {
            "success" -> {
                if (result != null) {
                    try {
                        val response = JSONObject(result)
                        val isSuccess = response.optBoolean("is_success")
                        val message = response.optString("response_message")

                        if (isSuccess) {
                            if (fragment.isAdded) PaymentFragment.handlePaymentMethodData(fragment, response)
                        } else {
                            showDismissableAlert(fragment.activity, "", message)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // As on the success path, this needs the fragment attached, because
                        // getString reads its resources.
                        val msg = fragment.getString(R.string.general_api_error_message)
                        showDismissableAlert(fragment.activity, "", msg)
                    }

                }
            }
        }
    }
}
