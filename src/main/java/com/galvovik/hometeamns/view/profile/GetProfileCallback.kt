/*
 * Parses the profile-fetch reply and, when is_success is true, hands its data object to
 * EditProfileActivity.onProfileLoaded. Otherwise it shows the server message in a dismissable
 * alert.
 */
package com.galvovik.hometeamns.view.profile

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handler for the GetProfile call
 */
class GetProfileCallback constructor(private val activity: EditProfileActivity) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                // A null response or any result other than "success" leaves the screen unchanged.
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        val responseMessage = rootJsonObject.optString("response_message")
                        if (isSuccess) {
                            // getJSONObject throws when data is missing, so the catch below shows
                            // the general API error and onProfileLoaded is never called.
                            EditProfileActivity.onProfileLoaded(activity, rootJsonObject.getJSONObject("data"))
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(
                            activity,
                            "",
                            activity.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
