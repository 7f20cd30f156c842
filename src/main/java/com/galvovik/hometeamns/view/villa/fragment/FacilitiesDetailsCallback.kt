/*
 * Handles a network result for the villa facilities screen, given a result string, the response
 * body and a VolleyError. It acts only on a "success" result with a non-null body and ignores
 * every other result and the error argument. When is_success in the parsed body is true, the
 * fragment, body and view go to VillaDetailFragment.populateDetails, but only while the fragment
 * is added. Otherwise response_message is shown in a dismissable alert, and a body that is not
 * valid JSON shows the general API error message.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.view.View
import app.ui.villa.VillaFacilitiesFragment as VillaDetailFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class FacilitiesDetailsCallback(
    private val fragment: VillaDetailFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, data: String?, error: VolleyError?) {

        when (result) {
            "success" -> {
                if (data != null) {
                    try {
                        val dataObject = JSONObject(data)
                        val message = dataObject.optString("response_message")
                        // optBoolean gives false when is_success is missing or not a boolean, so
                        // such a body shows the alert with response_message, which optString makes
                        // empty if that key is absent.
                        val isSuccess = dataObject.optBoolean("is_success")

                        if (isSuccess) {
                            // Only fill in the details while the fragment is still attached
                            if (fragment.isAdded) {
                                VillaDetailFragment.populateDetails(fragment, dataObject, view)
                            }

                        } else {
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                message
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        // getString needs an attached fragment, so this alert is shown only while
                        // isAdded holds.
                        if (fragment.isAdded) {
                            showDismissableAlert(
                                fragment.activity,
                                "",
                                fragment.getString(R.string.general_api_error_message)
                            )
                        }
                    }
                }
            }
        }
    }
}
