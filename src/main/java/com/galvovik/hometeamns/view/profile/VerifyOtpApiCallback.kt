/*
 * Handles the verify response as the completion handler of ApiClient.post. On is_success it stops
 * the countdown, clears the show flag and sends a back press. Otherwise it shows the server
 * message, or a general error when parsing fails.
 */
package com.galvovik.hometeamns.view.profile

import app.storage.SharedPrefManager
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class VerifyOtpApiCallback(private val activity: VerifyEmailOTPActivity) :
    (String, String?, VolleyError?) -> Unit {
    override fun invoke(resultType: String, response: String?, error: VolleyError?) {
        // Non-"success" result types and a null body are ignored, so network errors show no alert.
        when (resultType) {
            "success" -> {
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject.optBoolean("is_success")) {
                            // Stopping the countdown first keeps ticks from updating views after
                            // the screen is left.
                            activity.stopCountdown()
                            SharedPrefManager.getInstance(activity).setShowFlag(false)
                            activity.onBackPressedDispatcher.onBackPressed()
                        } else {
                            showDismissableAlert(activity, "", jsonObject.optString("response_message"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(activity, "", activity.getString(R.string.general_api_error_message))
                    }
                }
            }
        }
    }
}
