/*
 * Reads the volunteer profile response and, on success, opens the returned link in the sidebar
 * adapter's web view under the given title; failures are shown as alerts.
 */
package com.galvovik.hometeamns.adapters

import app.ui.adapters.SidebarAdapter
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the volunteer profile response and opens the returned profile link.
 */
class VolunteerProfileCallback(private var sidebarAdapter: SidebarAdapter, private var title: String) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Only the "success" result is handled; any other result, or a null response, does
        // nothing.
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        // A missing "is_success" reads as false, so such a body shows its
                        // "response_message" as an alert.
                        val isSuccess = jsonObject.optBoolean("is_success")
                        val responseMessage = jsonObject.optString("response_message")
                        if (isSuccess) {
                            val data = jsonObject.optJSONObject("data")
                            if (data != null) {
                                val volunteerProfileLink = data.optString("volunteerprofilelink")
                                // optString gives an empty string for a missing key and the text
                                // "null" for a JSON null, so both mean there is no link to open; a
                                // true flag without a "data" object also does nothing.
                                if (volunteerProfileLink != "" && volunteerProfileLink != "null") {
                                    sidebarAdapter.openWebView(title, volunteerProfileLink, 0, "volunteer_profile")
                                }
                            }
                        } else {
                            showDismissableAlert(sidebarAdapter.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Malformed JSON shows the general API error text instead.
                        val generalErrorMsg = sidebarAdapter.activity.getString(R.string.general_api_error_message)
                        showDismissableAlert(sidebarAdapter.activity, "", generalErrorMsg)
                    }
                }
            }
        }
    }
}
