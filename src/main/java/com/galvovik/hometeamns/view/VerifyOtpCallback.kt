/*
 * Handles the reply to an OTP verification. On is_success it stops the activity's countdown, saves
 * the contact details in GlobalApp if rememberMe is set, and opens EWalletVoucherActivity as a
 * guest. Otherwise it shows response_message, or the general API error when the JSON cannot be
 * parsed. A result other than "success", or a null body, does nothing.
 */
package com.galvovik.hometeamns.view

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity
import org.json.JSONException
import org.json.JSONObject

class VerifyOtpCallback(private val activity: NewOTPActivity) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, volleyError: VolleyError?) : Unit {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val obj: JSONObject = JSONObject(response)
                        val isSuccess: Boolean = obj.optBoolean("is_success")
                        val responseMessage: String =
                            obj.optString("response_message")
                        if (isSuccess) {
                                // Stopping the timer first keeps the expiry countdown from
                                // updating the screen or enabling resend after the code has been
                                // accepted.
                                activity.stopTimer()
                                // The values are kept only when rememberMe is set: email goes into
                                // GlobalApp.termsVersion and mobile into GlobalApp.accountName.
                                if (activity.rememberMe) {
                                    GlobalApp.termsVersion = activity.email
                                    GlobalApp.accountName =  activity.mobile
                                }

                               // The voucher screen is told this is a guest and receives the email
                               // and mobile that NewOTPActivity read from its intent in onCreate.
                               val intent = Intent(activity, EWalletVoucherActivity::class.java)
                                intent.putExtra("type", "guest")
                                intent.putExtra("guest_email", activity.email)
                                intent.putExtra("guest_mobile", activity.mobile)
                                activity.startActivity(intent)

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
