/*
 * Parses the booking-detail reply and, when is_success is true, passes the full JSON object to
 * BookingDetailsFragment.bindBookingDetails with the fragment and view given at construction;
 * malformed JSON ends in the general API error alert.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import android.view.View
import app.reschedule.booking.BookingDetailsFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class GetBookingDetailCallback(
    private val fragment: BookingDetailsFragment,
    private val view: View
) : (String, String?, VolleyError?) -> Unit {

    /**
     * Results other than "success", null bodies and a false or missing is_success all end without
     * any message to the user.
     */
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        if (isSuccess) {
                            // Binding is skipped once the fragment is detached, since the reply
                            // may arrive after the user has left the screen.
                            if (fragment.isAdded) {
                                BookingDetailsFragment.bindBookingDetails(
                                    fragment,
                                    view,
                                    responseJson
                                )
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
