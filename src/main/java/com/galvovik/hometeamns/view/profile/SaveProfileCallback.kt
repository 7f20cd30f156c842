/*
 * Handles the save-profile reply. When is_success is true, it shows the server's message in an
 * alert dialog whose listener is a SaveProfileCancelListener built from this callback. Otherwise
 * it shows the message in a dismissable alert. Malformed JSON shows the general API error. A null
 * response or a non-success result does nothing.
 */
package com.galvovik.hometeamns.view.profile

import app.profile.SaveProfileCancelListener
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showAlertDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handler for the SaveProfile call
 */
class SaveProfileCallback constructor(private val activity: EditProfileActivity) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        // The message is read before branching, so the same server text feeds both
                        // the success dialog and the failure alert.
                        val responseMessage = rootJsonObject.optString("response_message")
                        if (isSuccess) {
                            // The listener is given this callback rather than the activity, so any
                            // action taken when that dialog is closed goes through
                            // SaveProfileCancelListener.
                            showAlertDialog(
                                activity,
                                "",
                                responseMessage,
                                SaveProfileCancelListener(this)
                            )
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
