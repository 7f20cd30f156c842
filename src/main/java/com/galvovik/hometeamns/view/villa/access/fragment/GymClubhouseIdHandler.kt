/*
 * Processes the reply to a gym redemption made with a scanned clubhouse ID, using the same status,
 * body and error contract as the check-in handler. When is_success is true it shows a
 * "Successfully Redeemed" dialog and hands that dialog a callback which performs a back press on
 * the hosting activity. A false, missing or unparsable reply shows the fragment's failure dialog.
 * An authentication failure in the guest module resets the login state and restarts at the guest
 * home instead.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaVerificationFragment
import android.content.Intent
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.utility.showVerifyDialogWithButton
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONException
import org.json.JSONObject

class GymClubhouseIdHandler(
    private val fragment: VillaVerificationFragment
) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(status: String, response: String?, error: VolleyError?) {
        when (status) {

            "success" -> {
                // With a null body on success nothing is shown.
                if (response != null) {
                    try {
                        val responseObject = JSONObject(response)
                        if (responseObject.optBoolean("is_success")) {
                            showVerifyDialogWithButton(
                                fragment.requireActivity(),
                                "Successfully Redeemed",
                                null,
                                "OK",
                                true,
                            ) {
                                val activity = fragment.activity as VillaAccessActivity
                                // This runs only inside the callback given to
                                // showVerifyDialogWithButton, not straight after the redemption
                                // succeeds.
                                fragment.requireActivity().onBackPressed()
                            }
                        } else {
                            fragment.showCheckInFailureDialog()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        fragment.showCheckInFailureDialog()
                    }
                }
            }

            "error" -> {
                // A rejected guest session clears the stored details and returns to the guest home
                if ((fragment.activity as VillaAccessActivity).module == "guest" && error is AuthFailureError) {
                    GlobalApp.saveLoginState("", "", "")
                    GlobalApp.requestInProgress = false
                    val intent = Intent(fragment.requireContext(), GuestHomeActivity::class.java)
                    // NEW_TASK combined with CLEAR_TASK empties the current task, so pressing back
                    // from the guest home cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    fragment.requireActivity().startActivity(intent)
                } else {
                    fragment.showCheckInFailureDialog()
                }
            }
        }
    }
}
