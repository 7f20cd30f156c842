/*
 * Handles the make-payment web service reply, which arrives as a status string, the raw response
 * body and a Volley error. Only a "success" status with a non-null body is parsed. If is_success
 * is true, the JSON object goes to the fragment's handlePaymentMode; otherwise the server's
 * response_message is shown in an alert.
 */
package com.galvovik.hometeamns.view.villa.fragment

import app.ui.villa.VillaPaymentMethodFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class MakePaymentResponseListener(private val fragment: VillaPaymentMethodFragment) : (String, String?, VolleyError?) -> Unit {

    /**
     * Make payment webservice response listener.
     */
    override fun invoke(p1: String, responseStr: String?, p3: VolleyError?) {

        // Any other status, a null body and the VolleyError argument all lead to no action here.
        when {
            p1 == "success" -> {
                if (responseStr != null) {
                    try {
                        val responseObj     = JSONObject(responseStr)

                        // optBoolean gives false when is_success is missing, so such a reply takes
                        // the alert branch.
                        val isSuccess       = responseObj.optBoolean("is_success")
                        val responseMessage = responseObj.optString("response_message")

                        if (isSuccess) {
                            if (fragment.isAdded) {
                                fragment.handlePaymentMode(responseObj)
                            }
                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        // A body that is not valid JSON logs its stack trace and, only while the
                        // fragment is attached, shows the generic API error string.
                        if (fragment.isAdded) {
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
