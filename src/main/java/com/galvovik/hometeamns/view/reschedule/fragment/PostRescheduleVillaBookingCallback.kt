/*
 * Turns the reschedule reply into either a refreshed BookingDetailsFragment2 screen or an alert,
 * calling showUpdatedBooking on the fragment instance with the view supplied at construction.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import android.view.View
import app.reschedule.booking.BookingDetailsFragment2
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the reschedule-villa-booking reply. On success, it fills the view through
 * showUpdatedBooking; on failure, it alerts with the server's response_message. Results other than
 * "success" and null bodies are ignored.
 */
class PostRescheduleVillaBookingCallback(
    private val fragment: BookingDetailsFragment2,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {


    /**
     * A non-"success" result leaves the screen as it is; a JSONException, for example from a body
     * that is plain text rather than a JSON object, leads to the general API error alert instead.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        // Read up front but shown only on the failure branch; a missing key yields
                        // an empty string, so the alert then has neither title nor message text.
                        val responseMessage = responseJson.optString("response_message")

                        if (isSuccess) {
                            // showUpdatedBooking is skipped when the fragment is no longer added,
                            // so a reply arriving after navigation away changes nothing.
                            if (fragment.isAdded) {
                                fragment.showUpdatedBooking(
                                    view,
                                    responseJson
                                )
                            }
                        } else {
                            // Show the server's error message
                            val serverErrorMessage = responseMessage
                            showDismissableAlert(fragment.activity, "", serverErrorMessage)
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
