/*
 * Handles the reply to an OTP request for the affiliate verification screen. On success it records
 * the issued OTP uid on the fragment and turns resend off; otherwise it shows the server's
 * message, or a generic error, in a dismissable alert.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.VerifyAffiliateFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

internal class PostRequestOtpCallback(private val fragment: VerifyAffiliateFragment) :
    (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        when (result) {
            "success" -> when {
                (data != null) -> try {
                    val jsonObject = JSONObject(data)
                    val isSuccess = jsonObject.optBoolean("is_success")
                    val responseMessage =
                        jsonObject.optString("response_message")

                    if (isSuccess) {
                        fragment.apply {
                            // getJSONObject throws when data is missing, so that case reaches the
                            // catch below and shows the generic error; a missing uid only gives an
                            // empty string.
                            affiliateOtpUid = jsonObject
                                .getJSONObject("data")
                                .optString("uid")
                            resendEnabled = false
                        }
                    } else {
                        fragment.activity.showDismissableAlert("", responseMessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    fragment.activity.showDismissableAlert(
                        "", fragment.getString(
                            R.string.general_api_error_message
                        )
                    )
                }
            }
        }
    }
}
