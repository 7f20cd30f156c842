/*
 * Turns an OTP request result into navigation for the guest screen, with the same steps and extras
 * as OtpRequestCallback. On success with is_success true, it opens NewOTPActivity carrying the
 * email, mobile, remember-me state, otp_id and moduleName. A false is_success shows the server
 * message, and a JSON failure shows the general error. A result other than success, or a null
 * body, is ignored.
 */
package com.galvovik.hometeamns.view

import android.content.Intent
import android.widget.CheckBox
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class VillaOtpRequestCallback(private val activity: GuestHomeActivity) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result == "success" && response != null) {
            try {
                val responseObj = JSONObject(response)
                val successFlag = responseObj.optBoolean("is_success")
                val responseMessage = responseObj.optString("response_message")

                if (successFlag) {
                    // A missing data object throws here and is shown as the general error.
                    val dataObj = responseObj.getJSONObject("data")
                    val otpId = dataObj.optInt("otp_id")
                    val intent = Intent(activity, NewOTPActivity::class.java)
                    // A null edText gives the text null, not an exception.
                    intent.putExtra("email", activity.findViewById<CustomTextField>(R.id.ed_guest_login_email).edText?.text.toString())
                    intent.putExtra("mobile", activity.findViewById<CustomTextField>(R.id.ed_guest_login_mobile).edText?.text.toString())
                    intent.putExtra("isRemember", activity.findViewById<CheckBox>(R.id.cb_remember_me).isChecked)
                    intent.putExtra("otp_id", otpId)
                    intent.putExtra("module", activity.moduleName)
                    activity.startActivity(intent)
                } else {
                    showDismissableAlert(activity, "", responseMessage)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                val message: String = activity.getString(R.string.general_api_error_message)
                showDismissableAlert(activity, "", message)
            }
        }
    }
}
