/*
 * Handles the reply to a request for a new OTP, for the NewOTPActivity that asked for it. On an
 * is_success reply it stores the new otp_id on the activity and sets canResend back to false. A
 * failure reply shows the server's response_message in an alert. A result other than "success", or
 * a null response body, is ignored.
 */
package com.galvovik.hometeamns.view

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class RequestOtpCallback(private val activity: NewOTPActivity) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, volleyError: VolleyError?) : Unit{
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val obj: JSONObject = JSONObject(response)
                        val isSuccess: Boolean = obj.optBoolean("is_success")
                        val responseMessage: String =
                            obj.optString("response_message")
                        if (isSuccess) {

                            // getJSONObject throws when data is missing, which lands in the catch
                            // and shows the general error. optInt gives 0 when otp_id is absent.
                            val data = obj.getJSONObject("data");
                            activity.otpId = data.optInt("otp_id")
                            activity.canResend = false

                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }

                    } catch (error: JSONException) {
                        error.printStackTrace()
                        val message: String = activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(activity, "", message)
                    }

                }
            }
        }

    }

}
