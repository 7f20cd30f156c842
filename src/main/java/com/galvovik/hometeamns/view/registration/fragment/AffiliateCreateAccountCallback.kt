/*
 * Finishes affiliate account creation. On a "success" result whose JSON has is_success true, it
 * reads refresh_token and access_token from the data object. It then asks Firebase Messaging for
 * the device token and hands the follow-up to AffiliateAccountCreatedListener, which is built with
 * this callback and both tokens. A false flag shows the server's response_message, and unparsable
 * JSON shows the generic API error.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.AffiliateAccountCreatedListener
import app.registration.ui.AffiliateRegistrationFragment
import com.android.volley.VolleyError
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class AffiliateCreateAccountCallback(
    val fragment: AffiliateRegistrationFragment
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result == "success") {
            if (response == null) return
            try {
                val jsonObject = JSONObject(response)
                val isSuccess = jsonObject.optBoolean("is_success")
                val responseMessage = jsonObject.optString("response_message")
                if (isSuccess) {
                    // getJSONObject throws JSONException when data is missing or not an object, so
                    // such a reply falls into the generic error alert. Inside data, optString
                    // returns an empty string for a missing token instead of throwing.
                    val refreshToken = jsonObject.getJSONObject("data")
                        .optString("refresh_token")
                    val accessToken = jsonObject.getJSONObject("data")
                        .optString("access_token")

                    // The Firebase token task is asynchronous, so invoke returns before the
                    // listener runs and nothing else on screen changes here.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener(
                        AffiliateAccountCreatedListener<String>(
                            this,
                            accessToken,
                            refreshToken
                        )
                    )
                } else showDismissableAlert(fragment.activity, "", responseMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
                showDismissableAlert(
                    fragment.activity,
                    "",
                    fragment.getString(R.string.general_api_error_message)
                )
            }
        }
    }
}
