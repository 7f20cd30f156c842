/*
 * Handles the reply to a villa OTP request with the same steps as RequestOtpCallback. A successful
 * reply updates otpId and clears canResend on the activity, a failed one shows response_message,
 * and unparseable JSON shows the general API error. Nothing happens for a result other than
 * "success" or for a null body.
 */
package com.galvovik.hometeamns.view

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class RequestVillaOtpCallback(private val activity: NewOTPActivity) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, volleyError: VolleyError?) {
        when(result) {
            "success" ->{
                if(response !=null) {
                    try {
                        val obj: JSONObject = JSONObject(response)
                        val isSuccess: Boolean = obj.optBoolean("is_success")
                        val responseMessage: String =
                            obj.optString("response_message")
                        if (isSuccess) {
                            val data = obj.getJSONObject("data");
                            activity.otpId = data.optInt("otp_id")
                            activity.canResend = false
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }

                    } catch (error: JSONException) {
                        // Reached for invalid JSON or for a reply without a data object. The alert
                        // then uses the app's general error string instead of the server's text.
                        error.printStackTrace()
                        val message: String = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }

                }
            }
        }
    }

}
