/*
 * Handles the result of an OTP request sent from the guest screen. When the call reports success
 * and the body's is_success is true, it reads otp_id from data and opens NewOTPActivity with the
 * email and mobile text, the remember-me state, the OTP id and the activity's moduleName. A false
 * is_success shows the server message, and unparseable JSON shows the general error. A result
 * other than success, or a null body, does nothing.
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

class OtpRequestCallback(private val activity: GuestHomeActivity) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result == "success" && response != null) {
            try {
                val responseObj = JSONObject(response)
                val successFlag = responseObj.optBoolean("is_success")
                val responseMessage = responseObj.optString("response_message")

                if (successFlag) {
                    // getJSONObject throws when data is missing, so that case ends in the general
                    // error rather than the OTP screen.
                    val dataObj = responseObj.getJSONObject("data")
                    val otpId = dataObj.optInt("otp_id")
                    val intent = Intent(activity, NewOTPActivity::class.java)
                    // If edText is null, the call yields the text null instead of throwing.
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
