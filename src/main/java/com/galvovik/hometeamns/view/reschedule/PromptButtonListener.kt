/*
 * Handles the two buttons of the extend-session prompt that RescheduleActivity.startCountdowns
 * builds. Index 0 stops the countdowns and asks the server to reset the booking session. If the
 * reply has the same session id and a usable expiry time, the activity takes the new expiry and
 * restarts its timers. A different id unwinds to the details screen, and any failure restarts the
 * timers from the old expiry. Index 1 cancels the session on the server and unwinds at once, and
 * both paths dismiss the dialog stored in the activity.
 */
package com.galvovik.hometeamns.view.reschedule

import android.view.View
import android.widget.TextView
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.reschedule.booking.BookingDetailsFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Click handler for the buttons of the extend-session prompt:
 * index 0 extends the booking session, index 1 cancels it.
 */
class PromptButtonListener(
    private val index: Int,
    private val owner: RescheduleActivity,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                // The timers stay stopped while the reset request is pending, and every response
                // branch below either restarts them or unwinds the flow.
                owner.cancelCountdowns()

                val activity = owner
                val apiClient = ApiClient(activity)
                val token = SharedPrefManager.getInstance(activity).accessToken
                val url = "/villas/reset_booking_session/" + owner.sessionId

                apiClient.get(
                    token,
                    url,
                    true,
                    false,
                    false
                ) { result, response, _ ->
                    if (result == "success" && response != null) {
                        try {
                            val rootObject = JSONObject(response)

                            val isSuccess = rootObject.optBoolean("is_success")
                            if (isSuccess) {
                                // isExtended is set on any successful reset, even one that unwinds
                                // below, and from then on the prompt timer shows no dialog.
                                activity.isExtended = true

                                val dataArray = rootObject.optJSONObject("data")
                                if (dataArray != null) {
                                    // A missing session_id reads as -1, so it matches only an
                                    // activity sessionId of -1. For example, session 42 against a
                                    // reply of 43 unwinds.
                                    val sessionId = dataArray.optInt("session_id", -1)
                                    val expiryTime = dataArray.optString("expiry_time", "")

                                    // Countdowns restart only when the server returns the same
                                    // session id and a returned expiry time that is neither empty
                                    // nor the text "null". Otherwise the flow unwinds to the
                                    // details screen.
                                    if (sessionId == activity.sessionId && expiryTime != "null" && expiryTime != "") {
                                        activity.expiryTime = expiryTime
                                        activity.startCountdowns()
                                    } else {
                                        activity.removeRunnable()

                                        val tvTitle = activity
                                            .findViewById<TextView>(R.id.tv_bookings_detail_title)
                                        tvTitle.text = activity.getString(R.string.bookings_detail)

                                        var lastBookingDetailsIndex = 0

                                        // Keeps the position of the last BookingDetailsFragment
                                        // minus one. With no such fragment the value stays 0, and
                                        // an empty fragment list gives the empty range 0..-1.
                                        for (i in 0..activity.supportFragmentManager.fragments.size - 1) {
                                            if (activity.supportFragmentManager.fragments[i] is BookingDetailsFragment) {
                                                lastBookingDetailsIndex = i - 1
                                            }
                                        }

                                        // Example: a details fragment at position 2 gives 1, and
                                        // with 4 back-stack entries popDepth is 3, so popBackStack
                                        // is queued three times.
                                        val popDepth = activity.supportFragmentManager
                                            .backStackEntryCount - lastBookingDetailsIndex

                                        for (i in 0..popDepth - 1) {
                                            activity.supportFragmentManager.popBackStack()
                                        }
                                    }
                                } else {
                                    // Without a data object the reset still counts as an
                                    // extension, and the timers restart from the unchanged
                                    // expiryTime.
                                    activity.startCountdowns()
                                }
                            } else {
                                activity.startCountdowns()
                            }
                        } catch (exception: JSONException) {
                            exception.printStackTrace()
                            val errorMessage =
                                activity.getString(R.string.general_api_error_message)
                            showDismissableAlert(activity, "", errorMessage)
                            activity.startCountdowns()
                        }
                    } else {
                        activity.startCountdowns()
                    }
                }

                // The prompt closes right after the request is issued and does not wait for the
                // response.
                activity.dialog.dismiss()
            }

            1 -> {
                // Stops both timers, resets the header, hides the timer row and sends the cancel
                // request before the back stack is unwound.
                owner.cancelBookingSession()

                var lastBookingDetailsIndex = 0

                for (i in 0..owner.supportFragmentManager.fragments.size - 1) {
                    if (owner.supportFragmentManager.fragments[i] is BookingDetailsFragment) {
                        lastBookingDetailsIndex = i - 1
                    }
                }

                // This unwinds the same way as the mismatch branch: back-stack count minus (last
                // details position minus one).
                val popDepth = owner.supportFragmentManager.backStackEntryCount - lastBookingDetailsIndex

                for (i in 0..popDepth - 1) {
                    owner.supportFragmentManager.popBackStack()
                }

                owner.dialog.dismiss()
            }

            else -> throw NullPointerException()
        }
    }
}
