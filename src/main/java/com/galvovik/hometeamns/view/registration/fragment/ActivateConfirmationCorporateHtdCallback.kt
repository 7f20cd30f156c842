/*
 * Fills the HTD spinner on the activate-confirmation page from a Volley reply. When the result is
 * "success", the body is parsed as JSON. If is_success is true, the whole object goes to
 * ActivateConfirmationFragment.populateHtdSpinner along with the stored view. Otherwise
 * response_message is shown in a dismissable alert, and any other result value leaves the screen
 * as it is.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import app.registration.ui.ActivateConfirmationFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * The view given here is the one passed on to populateHtdSpinner, so the spinner is filled from
 * this layout.
 */
class ActivateConfirmationCorporateHtdCallback(
    private val fragment: ActivateConfirmationFragment,
    private val view: View
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result == "success") {
            if (response == null) return
            try {
                val jsonObject = JSONObject(response)
                // optBoolean gives false when is_success is missing or not a boolean, so such a
                // body takes the alert branch.
                val isSuccess = jsonObject.optBoolean("is_success")
                val responseMessage = jsonObject.optString("response_message")
                if (isSuccess) {
                    // The spinner is filled only when fragment.isAdded is true. Otherwise a successful
                    // reply is dropped without a message.
                    if (fragment.isAdded) ActivateConfirmationFragment.populateHtdSpinner(fragment, jsonObject, view)
                } else showDismissableAlert(fragment.activity, "", responseMessage)
            } catch (e: JSONException) {
                // Unparsable JSON shows the generic API error text instead of a server message.
                e.printStackTrace()
                showDismissableAlert(
                    fragment.activity, "",
                    fragment.getString(R.string.general_api_error_message)
                )
            }
        }
    }
}
