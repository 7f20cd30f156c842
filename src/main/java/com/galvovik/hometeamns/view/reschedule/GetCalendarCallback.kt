/*
 * Handles the calendar response for a RescheduleActivity. When the request succeeded with a body
 * and the is_success flag is true, the whole JSON object goes to
 * RescheduleActivity.applyCalendarResponse; otherwise the server's response_message is shown.
 */
package com.galvovik.hometeamns.view.reschedule

import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the response of the calendar request for [RescheduleActivity].
 */
class GetCalendarCallback(
    private val owner: RescheduleActivity,
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Any result other than "success", or a null body, is dropped without feedback, so a
        // transport error leaves the calendar lists as they were.
        if (result == "success" && response != null) {
            try {
                val useBookingSession = JSONObject(response)

                val isSuccess = useBookingSession.optBoolean("is_success")
                val mess = useBookingSession.optString("response_message")
                if (isSuccess) {
                    RescheduleActivity.applyCalendarResponse(owner, useBookingSession)
                } else {
                    showDismissableAlert(owner, "", mess)
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()

                val errorMessage = owner.getString(R.string.general_api_error_message)
                showDismissableAlert(owner, "", errorMessage)
            }
        }
    }
}
