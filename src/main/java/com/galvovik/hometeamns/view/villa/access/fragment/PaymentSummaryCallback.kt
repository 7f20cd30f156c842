/*
 * Handles the payment-summary reply for the booking details fragment and also reacts to the error
 * tag. On "success" with a body and a true is_success, it hands the full JSON to bindSummary while
 * the fragment is attached. Otherwise it shows response_message, or the generic API error for
 * malformed JSON. On "error", only a guest-module host receiving an AuthFailureError is handled:
 * the saved login is cleared and the app restarts at GuestHomeActivity. Every other error is
 * ignored.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaBookingDetailsCPFragment
import android.content.Intent
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONException
import org.json.JSONObject

class PaymentSummaryCallback(
    private val fragment: VillaBookingDetailsCPFragment
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, data: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (data != null) {
                    try {
                        val jResponse = JSONObject(data)
                        val isSuccess = jResponse.optBoolean("is_success")
                        val responseMessage = jResponse.optString("response_message")

                        if (isSuccess) {
                            // Check if fragment is still attached before updating UI
                            if (fragment.isAdded) {
                                // bindSummary receives the whole response object, so it reads its
                                // own keys from the top level.
                                fragment.bindSummary(jResponse)
                            }
                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (fragment.isAdded) {
                            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                        }
                    }
                }
            }

            "error" -> {
                // The safe cast gives null when the fragment is detached or the host is not a
                // VillaAccessActivity. Null never equals "guest", so such cases skip the branch.
                if((fragment.activity as? VillaAccessActivity)?.module == "guest"){
                    // Only authentication failures are acted on. Other Volley errors, such as
                    // timeouts, leave the screen as it is with no message.
                    if(error is AuthFailureError){
                        // Stores three empty values as the login state and clears the shared
                        // request-in-progress flag before leaving the screen.
                        GlobalApp.saveLoginState("", "", "")
                        GlobalApp.requestInProgress = false
                        // The host check above already makes sure an activity exists, so
                        // requireContext and requireActivity do not throw here.
                        val intent = Intent(fragment.requireContext(), GuestHomeActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, including VillaAccessActivity, so Back cannot return to the
                        // booking.
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        fragment.requireActivity().startActivity(intent)
                    }
                }
            }
        }
    }
}
