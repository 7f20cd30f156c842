/*
 * Acts as the callback for the reply to fetching payment methods, holding the fragment and a view
 * given at construction. On a "success" status with is_success true, the parsed JSON goes with
 * both to FamilyPaymentOptionsFragment.populatePaymentMethods; otherwise response_message is shown
 * in an alert. A null body or another status does nothing, and a body that is not valid JSON gives
 * a general error alert.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import android.view.View
import app.family.member.FamilyPaymentOptionsFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PaymentMethodResponseHandler(
    private val fragment: FamilyPaymentOptionsFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        when (status) {
            "success" -> {
                if (response == null) return

                try {
                    val jsonObject = JSONObject(response)

                    val isSuccess = jsonObject.optBoolean("is_success")

                    val responseMessage = jsonObject.optString("response_message")

                    if (isSuccess) {
                        FamilyPaymentOptionsFragment.populatePaymentMethods(fragment, view, jsonObject)
                    } else {
                        showDismissableAlert(fragment.activity, "", responseMessage)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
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
