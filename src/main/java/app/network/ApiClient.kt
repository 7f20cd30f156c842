/*
 * Routes the four HTTP verbs through one sender. The sender builds a Volley string request with
 * JSON headers and body, shows an optional progress dialog and queues the request on the app's
 * queue. The caller's handler gets the outcome; on failure an optional alert shows the server's
 * response_message or Volley's own text. The context given at construction supplies the base
 * address, the stored tokens and the dialogs. The token refresh calls post again on this same
 * client, and the companion's revokeDeviceToken uses that context as well.
 */
package app.network

import android.app.Activity
import android.content.Context
import app.storage.SharedPrefManager
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.provider.RefreshTokenResultHandler
import com.galvovik.hometeamns.provider.RevokeDeviceTokenHandler
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONObject

/**
 * The app's HTTP client (Volley). Every call reports ("success", body, null) or ("error", null,
 * error) to its completion handler; the body is the backend's envelope (is_success,
 * response_message, data). The backend's address is the string resource api_base_url.
 * A 401 on a first try refreshes the tokens once through RefreshTokenResultHandler, which replays
 * the call with isRetry = true.
 */
class ApiClient(view: Context?) {
    private val context: Context? = view
    /**
     * This is null when a non-Activity context is passed; the progress and error dialogs are given
     * this value.
     */
    val activity: Activity? = view as? Activity

    interface ApiCallback {
        fun onSuccess(response: JSONObject)
        fun onFailure(error: String?)
    }

    fun get(token: String?, path: String, isDialogShow: Boolean = true, isRetry: Boolean = false, isErrorDialogShow: Boolean = true, completionHandler: (String, String?, VolleyError?) -> Unit = { _, _, _ -> }) {
        // GET and DELETE pass null params, so they send no body.
        send("GET", token, path, isDialogShow, null, isRetry, isErrorDialogShow, completionHandler)
    }

    fun delete(token: String?, path: String, isDialogShow: Boolean = true, isRetry: Boolean = false, isErrorDialogShow: Boolean = true, completionHandler: (String, String?, VolleyError?) -> Unit = { _, _, _ -> }) {
        send("DELETE", token, path, isDialogShow, null, isRetry, isErrorDialogShow, completionHandler)
    }

    fun post(token: String?, path: String, isDialogShow: Boolean = true, params: Map<String, *>? = HashMap<String, Any?>(), isRetry: Boolean = false, isErrorDialogShow: Boolean = true, completionHandler: (String, String?, VolleyError?) -> Unit = { _, _, _ -> }) {
        // The default params are an empty map, so a POST without params still sends "{}".
        send("POST", token, path, isDialogShow, params, isRetry, isErrorDialogShow, completionHandler)
    }

    fun put(token: String?, path: String, isDialogShow: Boolean = true, params: Map<String, *>? = HashMap<String, Any?>(), isRetry: Boolean = false, isErrorDialogShow: Boolean = true, completionHandler: (String, String?, VolleyError?) -> Unit = { _, _, _ -> }) {
        send("PUT", token, path, isDialogShow, params, isRetry, isErrorDialogShow, completionHandler)
    }

    private fun send(type: String, token: String?, path: String, isDialogShow: Boolean, params: Map<String, *>?, isRetry: Boolean, isErrorDialogShow: Boolean, completionHandler: (String, String?, VolleyError?) -> Unit) {
        // Without a context nothing is sent, and the completion handler is never called.
        val ctx = context ?: return
        // Any type other than GET, POST or PUT becomes DELETE.
        val method = when (type) {
            "GET" -> Request.Method.GET
            "POST" -> Request.Method.POST
            "PUT" -> Request.Method.PUT
            else -> Request.Method.DELETE
        }
        // The dialog is shown before queueing, and both listeners dismiss it before the handler
        // runs.
        val dialog = if (isDialogShow) createProgressDialog(activity) else null
        dialog?.show()
        val request = object : StringRequest(method, ctx.getString(R.string.api_base_url) + path, { body ->
            dialog?.dismiss()
            completionHandler("success", body, null)
        }, { error ->
            dialog?.dismiss()
            // Volley raises AuthFailureError for a 401 or 403 reply. The refresh call itself has
            // isRetry true and no token, so a refresh that fails cannot start another refresh.
            if (error is AuthFailureError && !isRetry && token != null) {
                val refreshToken = SharedPrefManager.getInstance(ctx).getRefreshToken()
                // The refresh runs without a progress dialog or an error alert; the original
                // handler is passed on to RefreshTokenResultHandler.
                post(null, "/login/refresh_token", false, hashMapOf("refresh_token" to refreshToken), true, false,
                    RefreshTokenResultHandler(this, type, path, isDialogShow, HashMap(params ?: HashMap<String, Any?>()), isErrorDialogShow, completionHandler))
            } else {
                // The handler is called before the alert is shown, and it is called whether or not
                // the alert appears.
                completionHandler("error", null, error)
                if (isErrorDialogShow) {
                    showDismissableAlert(activity, "", errorMessage(error))
                }
            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Accept"] = "application/json"
                // A null or empty token sends no Authorization header.
                if (!token.isNullOrEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }

            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            override fun getBody(): ByteArray? = params?.let { JSONObject(it).toString().toByteArray() }
        }
        // A 30-second timeout with no retries, so Volley never sends a POST a second time on its
        // own.
        request.retryPolicy = DefaultRetryPolicy(30000, 0, 1f)
        val app = GlobalApp.getInstance()
        // When there is no app instance, a new queue is made for this request.
        if (app != null) app.addToQueue(request, path) else Volley.newRequestQueue(ctx.applicationContext).add(request)
    }

    /** The server's response_message where its answer carries one, else Volley's own words. */
    private fun errorMessage(error: VolleyError): String {
        // Timeouts and lost connections have no response body, so Volley's text is used.
        val data = error.networkResponse?.data ?: return error.toString()
        // A body that is not JSON, or JSON without response_message, also falls back to Volley's
        // text.
        return runCatching { JSONObject(String(data)).optString("response_message", error.toString()) }.getOrDefault(error.toString())
    }

    companion object {
        /** Revokes the stored device token; RevokeDeviceTokenHandler logs out whatever the answer. */
        fun revokeDeviceToken(apiClient: ApiClient) {
            // isRetry is true, so a 401 here is not refreshed, and no error alert is shown.
            val ctx = apiClient.context ?: return
            val prefs = SharedPrefManager.getInstance(ctx)
            apiClient.post(prefs.getAccessToken(), "/notification/revoke_device_token", true, hashMapOf("token" to prefs.getToken().toString()), true, false,
                RevokeDeviceTokenHandler(apiClient))
        }
    }
}
