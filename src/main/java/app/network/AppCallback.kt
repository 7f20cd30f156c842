package app.network

import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON-shaped result of an ApiClient call: onSuccess gets the response envelope when it reports
 * is_success; onError gets the envelope of a refused request, the error body of a failed one, or
 * null when there is no readable body.
 */
interface AppCallback {
    fun onSuccess(response: JSONObject)
    fun onError(response: JSONObject?)
}

/** Adapts this callback to ApiClient's (result, body, error) completion handler. */
fun AppCallback.asCompletionHandler(): (String, String?, VolleyError?) -> Unit = { result, data, error ->
    if (result == "success") {
        val json = try {
            data?.let { JSONObject(it) }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
        if (json != null && json.optBoolean("is_success")) onSuccess(json) else onError(json)
    } else {
        val body = error?.networkResponse?.data?.let { String(it) }
        onError(try {
            body?.let { JSONObject(it) }
        } catch (e: JSONException) {
            null
        })
    }
}
