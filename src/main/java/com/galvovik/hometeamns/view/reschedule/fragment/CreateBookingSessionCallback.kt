/*
 * Handles the create-session reply during rescheduling. A valid session id and expiry time are
 * stored on the hosting RescheduleActivity, its countdowns are restarted, and the screen moves on
 * to BookingDetailsFragment2, built from the intent's booking id and the activity's start and end
 * dates. The canReschedule flag is fixed at construction, taken from either caller fragment by the
 * secondary constructors, and passed on unchanged. A server rejection shows response_message in an
 * alert, and malformed JSON shows the general error alert.
 */
package com.galvovik.hometeamns.view.reschedule.fragment

import androidx.fragment.app.Fragment
import app.reschedule.booking.BookingDetailsFragment
import app.reschedule.booking.BookingDetailsFragment2
import app.reschedule.booking.SelectRescheduleDateFragment
import app.util.formatDateSlash
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity
import org.json.JSONException
import org.json.JSONObject

class CreateBookingSessionCallback(private val fragment: Fragment, private val canReschedule: Boolean) :
    (String, String?, VolleyError?) -> Unit {

    /**
     * Both secondary constructors read canReschedule once, so a later change on the fragment does
     * not reach this callback.
     */
    constructor(fragment: SelectRescheduleDateFragment) : this(fragment, fragment.canReschedule)

    constructor(fragment: BookingDetailsFragment) : this(fragment, fragment.canReschedule)

    override fun invoke(result:String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        if (isSuccess) {
                            val data = responseJson.optJSONObject("data")
                            if (data != null) {
                                // Missing keys fall back to -1 and an empty string; for example
                                // {"session_id":42,"expiry_time":""} fails the check below and
                                // only shows the toast.
                                val sessionId = data.optInt("session_id", -1)
                                val expiryTime = data.optString("expiry_time", "")

                                // The literal text "null" is rejected too, since optString can
                                // return that text for a JSON null value.
                                if (sessionId != -1 && expiryTime != "null" && expiryTime != "") {
                                    // Returns from invoke if the fragment is no longer attached;
                                    // the cast assumes the host is RescheduleActivity and throws
                                    // otherwise.
                                    val activity = (fragment.activity ?: return) as RescheduleActivity
                                    activity.sessionId = sessionId
                                    activity.expiryTime = expiryTime
                                    activity.isExtended = false
                                    // Old timers are cancelled and the pending runnable removed
                                    // before startCountdowns, so only the new session's expiry
                                    // counts down; isExtended is reset for the fresh session.
                                    activity.cancelCountdowns()
                                    activity.removeRunnable()
                                    activity.startCountdowns()

                                    val overlayBookingId =
                                        fragment.requireActivity().intent.getIntExtra(
                                            "bookingID",
                                            -1
                                        )
                                    // startDate and endDate must already be set on the activity,
                                    // or the !! operators throw.
                                    val checkIn = formatDateSlash(activity.startDate!!)
                                    val checkOut = formatDateSlash(activity.endDate!!)
                                    val canReschedule = this.canReschedule

                                    val updateBookingFragment =
                                        BookingDetailsFragment2.newInstance(
                                            overlayBookingId,
                                            checkIn,
                                            checkOut,
                                            canReschedule
                                        )

                                    val activity2 = fragment.requireActivity()
                                    val transaction = activity2.supportFragmentManager.beginTransaction()
                                    // The first two animations play when moving forward; the two
                                    // pop animations play when the back stack is popped.
                                    transaction.setCustomAnimations(
                                        R.anim.slide_in_right,
                                        R.anim.slide_out_left,
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right
                                    )
                                    transaction.replace(R.id.fl_reschedule, updateBookingFragment)
                                    // Back returns to the date selection screen instead of
                                    // leaving the activity.
                                    transaction.addToBackStack(null)
                                    transaction.commit()
                                } else {
                                    fragment.context?.let { showShortToast(it, "Cannot create booking session.") }
                                }
                            }
                        } else {
                            // Parse error message and call showDismissableAlert
                            val serverErrorMessage = responseJson.optString("response_message")
                            showDismissableAlert(fragment.activity, "", serverErrorMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Call showDismissableAlert method here
                        if (fragment.isAdded) {
                            // getString needs an attached fragment, so the alert is shown only
                            // while isAdded is true.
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
}
