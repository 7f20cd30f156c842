/*
 * Routes the villa search reply to the static VillaSearchResultFragment.onSearchResponse, passing
 * the fragment, the parsed JSON object and the view captured at construction. Only a "success"
 * status with a non-null body is parsed. If is_success is true, the object is forwarded; if it is
 * false, response_message appears in a dismissable alert with an empty title.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.view.View
import app.ui.villa.VillaSearchResultFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class SearchResultsResponseListener(private val fragment: VillaSearchResultFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(p1: String, responseStr: String?, p3: VolleyError?) {
        when {
            p1 == "success" -> {
                if (responseStr != null) {
                    try {
                        val responseObj = JSONObject(responseStr)

                        val isSuccess = responseObj.optBoolean("is_success")
                        // optString returns an empty string when response_message is absent, so
                        // the alert then has no text.
                        val responseMessage = responseObj.optString("response_message")

                        if (isSuccess) {
                            if (fragment.isAdded) {
                                VillaSearchResultFragment.onSearchResponse(fragment, responseObj, view)
                            }
                        } else {

                            showDismissableAlert(fragment.activity, "", responseMessage)

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        // Parse failures fall back to the generic error message, which is read
                        // through getString only while the fragment is attached.
                        if (fragment.isAdded) {
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }
        }
    }
}
