/*
 * Reads the make_payment reply for a family-membership checkout. is_success false shows the
 * server's message. A success whose data.payment_mode is 2 asks the fragment to complete the
 * payment. Any other mode, or missing data, does nothing here. Malformed JSON shows the general
 * error.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/** The make_payment reply of a zero total: payment mode 2 means settled, so it is completed. */
class FamilyCPPostMakePaymentCallback(private val fragment: FamilyCPFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result != "success" || response == null) return
        try {
            val json = JSONObject(response)
            if (!json.optBoolean("is_success")) showDismissableAlert(fragment.activity, "", json.optString("response_message"))
            else if (json.optJSONObject("data")?.optInt("payment_mode") == 2) fragment.postCompletePaymentAPI()
        } catch (e: JSONException) {
            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
        }
    }
}
