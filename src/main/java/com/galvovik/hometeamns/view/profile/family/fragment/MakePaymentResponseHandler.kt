/*
 * Acts as the callback for the reply to starting a family membership payment. A "success" reply
 * with is_success true is passed whole to FamilyPaymentOptionsFragment.startPaymentWebView;
 * otherwise response_message is shown in an alert, and a body that is not valid JSON gives a
 * general error alert. Other statuses and a null body do nothing.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import app.family.member.FamilyPaymentOptionsFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class MakePaymentResponseHandler(
    private val fragment: FamilyPaymentOptionsFragment
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        when (status) {
            "success" -> {
                if (response == null) return

                try {
                    val jsonObject = JSONObject(response)

                    // A missing is_success reads as false and takes the alert branch.
                    val isSuccess = jsonObject.optBoolean("is_success")

                    val responseMessage = jsonObject.optString("response_message")

                    if (isSuccess) {
                        FamilyPaymentOptionsFragment.startPaymentWebView(fragment, jsonObject)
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
