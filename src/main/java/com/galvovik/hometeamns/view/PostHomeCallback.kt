/*
 * Handles completion of a task that yields a device token, then requests the home page with it. On
 * success the token is stored in the shared deviceDetails map, which is then sent to
 * "/homepage/get" through ApiClient. A parsed reply either goes to HomeActivity.bindHomeData along
 * with forceUpdate, or its message is shown in a dismissable alert.
 */
package com.galvovik.hometeamns.view

import app.network.ApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostHomeCallback(
    private val homeActivity: HomeActivity,
    private val deviceDetails: HashMap<String, Any>,
    private val apiClient: ApiClient,
    private val authToken: String?,
    @Suppress("UNUSED_PARAMETER") ignored: String,
    private val forceUpdate: Boolean,
) : OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val token = task.result.toString()
            // The map is mutable and passed in, so a failed task sends whatever token it already
            // held, possibly none.
            deviceDetails.put("device_token", token)
        }
        // Fetch home page post the fetched device token
        apiClient.put(
            authToken,
            "/homepage/get", true, deviceDetails, false, false
        ) { result, response, _ ->
            when (result) {
                "success" -> {
                    // Only the "success" result is handled here, and only when a body came back;
                    // any other result does nothing in this callback.
                    if (response != null) {
                        try {
                            val res = JSONObject(response)
                            // optBoolean gives false and optString gives "" when a key is absent,
                            // so a reply without is_success shows an alert with an empty message.
                            val isSuccess = res.optBoolean("is_success")
                            val responseMessage = res.optString("response_message")

                            if (isSuccess) {
                                HomeActivity.bindHomeData(homeActivity, res, forceUpdate)
                            } else {
                                showDismissableAlert(
                                    homeActivity,
                                    "",
                                    responseMessage
                                )
                            }
                        } catch (e: JSONException) {
                            // Reached when the body is not a valid JSON object; the user sees the
                            // generic API error text instead.
                            e.printStackTrace()
                            val message =
                                homeActivity.getString(R.string.general_api_error_message)

                            showDismissableAlert(
                                homeActivity,
                                "",
                                message
                            )
                        }
                    }
                }
            }
        }
    }
}
