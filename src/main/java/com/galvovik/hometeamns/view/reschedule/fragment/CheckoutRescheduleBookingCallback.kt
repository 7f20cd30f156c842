/*
 * Parses the checkout reply for a rescheduled booking and, when the server reports is_success,
 * hands the whole JSON object to BookingSummaryFragment.bindSummary with the fragment and view
 * given at construction; malformed JSON ends in the general API error alert.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import android.view.View
import app.reschedule.booking.BookingSummaryFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class CheckoutRescheduleBookingCallback(
    private val fragment: BookingSummaryFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {

    /**
     * Only the "success" result with a non-null body is examined, and a false or missing
     * is_success is dropped with no message, since optBoolean yields false for an absent key.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {

        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        if (isSuccess) {
                            // Binding is skipped once the fragment is detached.
                            if (fragment.isAdded) {
                                BookingSummaryFragment.bindSummary(fragment, view, responseJson)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Call showDismissableAlert method here
                        showDismissableAlert(
                            fragment.activity,
                            "", fragment.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
