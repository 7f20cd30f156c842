/*
 * Handles the reply to OTP verification for the affiliate screen. A successful reply stops the
 * fragment's countdown and reads the access and refresh tokens. It then asks Firebase Messaging
 * for the device token and hands this callback and both tokens to an AffiliateOtpVerifiedListener
 * that runs when that task completes. Failures show a dismissable alert.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.AffiliateOtpVerifiedListener
import app.registration.ui.VerifyAffiliateFragment
import com.android.volley.VolleyError
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

internal class PostVerifyOtpCallback(
    val fragment: VerifyAffiliateFragment
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        when (result) {
            "success" -> when {
                (data != null) -> try {
                    val jsonObject = JSONObject(data)
                    val isSuccess = jsonObject.optBoolean("is_success")
                    val responseMessage =
                        jsonObject.optString("response_message")

                    if (isSuccess) {
                        //Stopping countdown
                        fragment.stopCountdown()

                        // Both reads call getJSONObject, so a reply without data throws before
                        // Firebase is contacted and ends in the generic error alert; missing token
                        // fields become empty strings.
                        val refreshToken = jsonObject.getJSONObject("data")
                            .optString("refresh_token")

                        val accessToken = jsonObject.getJSONObject("data")
                            .optString("access_token")

                        // The token fetch is asynchronous, so invoke returns before the listener
                        // runs, and the listener receives this callback rather than the fragment
                        // itself.
                        FirebaseMessaging.getInstance()
                            .token
                            .addOnCompleteListener(
                                AffiliateOtpVerifiedListener<String>(
                                    this,
                                    accessToken,
                                    refreshToken
                                )
                            )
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
