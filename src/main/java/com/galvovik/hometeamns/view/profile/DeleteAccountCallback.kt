/*
 * Handles the server reply to an account deletion request made from DeleteConfirmationActivity. A
 * failed reply shows the server's message. A successful one logs an analytics event with the
 * member id and then revokes the device token, which ends in sign-out.
 */
package com.galvovik.hometeamns.view.profile

import android.os.Bundle

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert

import org.json.JSONException
import org.json.JSONObject

internal class DeleteAccountCallback (
    private val activity: DeleteConfirmationActivity
) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(
        result: String, response: String?, error: VolleyError?
    ) {

        // Only the success task code is handled; other codes and the VolleyError produce no
        // feedback.
        when (result) {
            "success" -> {

                try {
                    if (response != null) {
                        val jsonObject = JSONObject(response)
                        val isSuccess = jsonObject.optBoolean("is_success")
                        val responseMessage = jsonObject.optString("response_message")
                        if (!isSuccess) {
                            showDismissableAlert(activity, "", responseMessage)
                        } else {

                            // A missing id extra becomes the text null through Kotlin's toString
                            // on a null String, so the event is still logged.
                            val id = (activity.intent.getStringExtra("id") as String?).toString()
                            val eventValue = "id:${id}"
                            val mBundle = Bundle()
                            mBundle.putString("htns_delete_account_data", eventValue)
                            activity.firebaseAnalytics.logEvent("delete_account", mBundle)
                            DeleteConfirmationActivity.revokeDeviceToken(activity)
                        }
                    }

                } catch (e: JSONException) {
                    // Malformed JSON in the reply shows the general error message instead of the
                    // server's.
                    e.printStackTrace()
                    showDismissableAlert(
                        activity, "", activity.getString(R.string.general_api_error_message)
                    )
                }
            }
        }
    }

}
