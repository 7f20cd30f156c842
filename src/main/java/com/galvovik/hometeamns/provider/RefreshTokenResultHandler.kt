/*
 * Handles the reply to a token refresh request, then either replays the original request or
 * reports failure. On success it clears the auth preferences, stores the new access and refresh
 * tokens, and resends the original call by HTTP method with the new token. That replay gets a
 * Retry handler, which forwards its outcome to completionHandler. On failure it calls
 * completionHandler with "error" and may show an alert, but for the /profile/get path it calls
 * ApiClient.revokeDeviceToken instead. The constructor keeps everything the replay needs: method,
 * path, params and dialog flags.
 */
package com.galvovik.hometeamns.provider

import app.network.ApiClient
import app.storage.SharedPrefManager
import com.android.volley.VolleyError
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * completionHandler receives the final (result, data, error) triple and is public so the Retry
 * handlers can call it.
 */
class RefreshTokenResultHandler(private val apiClient: ApiClient, private val type: String, private val originalPath: String, private val isDialogShow: Boolean, private val originalParams: HashMap<String, Any?>, private val isErrorDialogShow: Boolean, val completionHandler: (String,String?,VolleyError?)->Unit): (String,String?,VolleyError?)->Unit {

    override fun invoke(result: String, data: String?, error: VolleyError?) {
        if(result == "error") {
            // For /profile/get an error never reaches completionHandler; the device token is
            // revoked instead.
            if(originalPath != "/profile/get") {
                completionHandler("error", null, error)

                // The revoke path still reports the error but shows no alert.
                if (originalPath != "/notification/revoke_device_token") {
                    showDismissableAlert(apiClient.activity, "", error.toString())
                }
            }
            else{
                ApiClient.revokeDeviceToken(apiClient)
            }
        }
        else if(result == "success") {
            // A success with null data does nothing, so completionHandler is not called.
            if(data != null) {
                try {
                    val responseData = JSONObject(data)
                    val isSuccess = responseData.optBoolean("is_success")
                    val message = responseData.optString("response_message")
                    if (isSuccess) {
                        val context = apiClient.activity
                        if(context != null) {
                            val editor = SharedPrefManager.getInstance(context).authPrefs.edit()
                            // Clears every entry of the auth prefs before the new tokens are
                            // saved.
                            editor.clear()
                            editor.apply()
                        }
                        // getJSONObject throws JSONException when "data" is absent, which lands in
                        // the catch below; optString yields an empty string for a missing token.
                        val refreshToken = responseData.getJSONObject("data").optString("refresh_token")
                        val token = responseData.getJSONObject("data").optString("access_token")
                        if(context != null) {
                            SharedPrefManager.getInstance(context).saveTokens(token, refreshToken)
                        }

                        // A type outside GET, PUT, POST and DELETE matches no branch, so no
                        // request is sent and completionHandler is never called.
                        when (type) {
                            "GET" -> ApiClient(context).get(
                                token,
                                originalPath,
                                isDialogShow,
                                true,
                                isErrorDialogShow,
                                RetryGetHandler(this)
                            )
                            "PUT" -> ApiClient(context).put(
                                token,
                                originalPath,
                                isDialogShow,
                                originalParams,
                                true,
                                isErrorDialogShow,
                                RetryPutHandler(this)
                            )
                            "POST" -> ApiClient(context).post(
                                token, originalPath, isDialogShow, originalParams, true, isErrorDialogShow,
                                RetryPostHandler(this)
                            )
                            "DELETE" -> ApiClient(context).delete(
                                token,
                                originalPath,
                                isDialogShow,
                                true,
                                isErrorDialogShow,
                                RetryDeleteHandler(this)
                            )
                        }
                    }
                    else {
                        if(originalPath == "/profile/get"){
                            ApiClient.revokeDeviceToken(apiClient)
                        }
                        else {
                            if (originalPath != "/notification/revoke_device_token") {
                                showDismissableAlert(apiClient.activity, "", message)
                            }
                            completionHandler("error", null, null)
                        }
                    }
                } catch (e:JSONException) {
                    e.printStackTrace()
                    // Malformed JSON follows the same path split as a refused refresh, but shows a
                    // fixed message, even for the revoke path.
                    if(originalPath == "/profile/get"){
                        ApiClient.revokeDeviceToken(apiClient)
                    }
                    else {
                        showDismissableAlert(apiClient.activity, "", "An error occurred. Please refresh the page.")
                        completionHandler("error", null, null)
                    }
                }
            }
        }
    }
}
