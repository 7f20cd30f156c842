package com.galvovik.hometeamns.view.profile.family.fragment

import android.view.View
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/*
    Success and failure handler for Field options API
 */

class FieldOptionsResponseHandler(private val fragment: AddEditFamilyMemberFragment,
                                  private val view: View) : (String, String?, VolleyError?) -> Unit {

    /**
     * Only "success" is handled. Errors and a null response give no feedback to the user.
     */
    override fun invoke(type: String, response: String?, error: VolleyError?) {
        when (type) {
            "success" -> {
                // JSON Response Successful
                response?.let {

                    try {

                        val json = JSONObject(it)

                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")

                        if (isSuccess) {
                            // Options are loaded only while the fragment is added. Otherwise a
                            // successful response is dropped with no message.
                            if (fragment.isAdded) {
                                // Make complete sense of the response

                                fragment.setRaceOptions(json, view)
                            }
                        } else {

                            val context = fragment.activity
                            context.showDismissableAlert("", responseMessage)

                        }

                    } catch (e: JSONException) {

                        // A body that is not valid JSON shows the generic API error message while the fragment is added.
                        e.printStackTrace()

                        val context = fragment.activity
                        if (fragment.isAdded) context.showDismissableAlert("", fragment.getString(R.string.general_api_error_message))

                    }
                }

            }
        }
    }

}
