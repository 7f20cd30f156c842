/*
 * Forwards the replayed PUT's success data or error to the parent's completionHandler; any other
 * result string is ignored.
 */
package com.galvovik.hometeamns.provider

import com.android.volley.VolleyError

class RetryPutHandler(private val parent: RefreshTokenResultHandler): (String,String?,VolleyError?)->Unit {
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        when (result) {
            "success" -> parent.completionHandler("success", data, null)
            "error" -> parent.completionHandler("error", null, error)
        }
    }
}
