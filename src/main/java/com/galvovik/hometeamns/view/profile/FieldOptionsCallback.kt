/*
 * Handles the field-options response for the edit-profile screen. On a successful reply it passes
 * the whole root JSON object to EditProfileActivity.setFieldOptions. It also passes the
 * nationality, marital status and race given at construction. A false is_success shows the server
 * message, and malformed JSON shows the general API error. A null response or a non-success result
 * does nothing.
 */
package com.galvovik.hometeamns.view.profile

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * The three strings are stored only so they can be forwarded unchanged to setFieldOptions along
 * with the response.
 */
class FieldOptionsCallback constructor(
    private val activity: EditProfileActivity,
    private val nationality: String,
    private val maritalStatus: String,
    private val race: String
) : Function3<String, String?, VolleyError?, Unit> {


    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        val responseMessage = rootJsonObject.optString("response_message")
                        if (isSuccess) {
                            EditProfileActivity.setFieldOptions(activity, rootJsonObject, nationality, maritalStatus, race)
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
