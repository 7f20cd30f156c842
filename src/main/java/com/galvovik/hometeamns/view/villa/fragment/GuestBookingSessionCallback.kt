/*
 * Handles the server reply to a booking-session request made for a VillaBookingFragment and, when
 * a usable session comes back, moves the user on to the guest-details form. The callback is
 * invoked with a status string, the raw body and an error, and it acts only on the "success"
 * status with a non-null body. A valid session's id and expiry are stored on the hosting
 * VillaActivity, and its expiry timers are restarted. VillaFillInformationFragment then replaces
 * the booking screen, carrying the fragment's villa id and guest counts plus the two dates given
 * to the constructor.
 */
package com.galvovik.hometeamns.view.villa.fragment

import androidx.fragment.app.FragmentTransaction
import app.ui.villa.VillaFillInformationFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.villa.VillaActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the three-argument function type, so an instance can be passed wherever a lambda
 * callback is expected. The two dates are held only to forward them unchanged to the next screen.
 */
class GuestBookingSessionCallback(
    private val fragment: VillaBookingFragment,
    private val startDate: String,
    private val endDate: String,
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(res: String, response: String?, error: VolleyError?) {
        when (res) {
            "success" -> {
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        val isSuccess = jsonObject.optBoolean("is_success")
                        if (isSuccess) {
                            if (fragment.isAdded) {
                                val jsonDataObject = jsonObject.optJSONObject("data")
                                if (jsonDataObject != null) {
                                    // session_id falls back to -1 and expiry_time to empty when
                                    // missing. org.json's optString turns a JSON null into the
                                    // text "null", so all three checks mean that no session was
                                    // created.
                                    val sessionId = jsonDataObject.optInt("session_id", -1)
                                    val expiryTime = jsonDataObject.optString("expiry_time", "")
                                    if (sessionId == -1 || expiryTime == "null" || expiryTime == "") {
                                        showShortToast(fragment.requireContext(), "Cannot create booking session.")
                                    } else {
                                        val villaActivity = fragment.activity as VillaActivity
                                        villaActivity.sessionId = sessionId
                                        villaActivity.expiryTime = expiryTime
                                        // Marks the session as extended, while
                                        // VillaBookingFragment.createBookingSession sets false for
                                        // a fresh one. Timers are cancelled and the clock stopped
                                        // before new expiry timers start, so the countdown
                                        // restarts from the new expiry.
                                        villaActivity.sessionExtended = true
                                        villaActivity.cancelTimers()
                                        villaActivity.stopClock()
                                        villaActivity.startExpiryTimers()
                                        val transaction: FragmentTransaction =
                                            fragment.requireActivity().supportFragmentManager.beginTransaction()
                                        transaction.setCustomAnimations(
                                            R.anim.slide_in_right,
                                            R.anim.slide_out_left,
                                            android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right
                                        )
                                        transaction.replace(
                                            R.id.fl_villa,
                                            VillaFillInformationFragment.newInstance(
                                                fragment.villaId.toString(),
                                                startDate,
                                                endDate,
                                                fragment.guestCount,
                                                fragment.childrenCount
                                            )
                                        )
                                        // Added to the back stack so that back returns to the
                                        // booking screen.
                                        transaction.addToBackStack(null)
                                        transaction.commit()
                                    }
                                }
                            } else {
                                // When the fragment is detached, the toast is shown only if a
                                // context is still reachable.
                                fragment.context?.let { showShortToast(it, "Cannot create booking session.") }
                            }
                        } else {
                            val responseMessage = jsonObject.optString("response_message")
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A malformed body is logged. The alert is shown only while the fragment
                        // is attached, because getString needs an attached fragment.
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

            else -> {
            }
        }
    }
}
