/*
 * Handles the reply to a villa ID entered in a confirmation dialog, following the gym ID handler
 * but leading to check-in. A true is_success dismisses the dialog and opens the check-in details
 * with the parsed JSON object. Failures, unparsable bodies and errors other than a guest
 * authentication failure leave the dialog open and show "Invalid Villa ID" on its
 * ed_confirm2_editText field; the !! requires that field to be in the dialog's layout.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import app.villa.access2.VillaVerificationFragment
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONException
import org.json.JSONObject

class VillaIdHandler(
    private val fragment: VillaVerificationFragment,
    private val confirmDialog: AlertDialog
) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(status: String, response: String?, error: VolleyError?) {
        when (status) {

            "success" -> {
                // A null body on success changes nothing, so the dialog stays as it was.
                if (response != null) {
                    try {
                        // JSONObject throws JSONException for a body that is not a JSON object,
                        // and that case is reported the same way as an invalid ID.
                        val responseObject = JSONObject(response)
                        if (responseObject.optBoolean("is_success")) {
                            confirmDialog.dismiss()
                            fragment.openCheckInDetails(responseObject)
                        } else {
                            confirmDialog.findViewById<CustomTextField>(R.id.ed_confirm2_editText)!!
                                .showVerifyError("Invalid Villa ID")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        confirmDialog.findViewById<CustomTextField>(R.id.ed_confirm2_editText)!!
                            .showVerifyError("Invalid Villa ID")
                    }
                }
            }

            "error" -> {
                // A rejected guest session clears the stored details and returns to the guest home
                if ((fragment.activity as VillaAccessActivity).module == "guest" && error is AuthFailureError) {
                    // The dialog is closed before navigation because the cleared task takes this
                    // screen with it.
                    confirmDialog.dismiss()
                    GlobalApp.saveLoginState("", "", "")
                    GlobalApp.requestInProgress = false
                    val intent = Intent(fragment.requireContext(), GuestHomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    fragment.requireActivity().startActivity(intent)
                } else {
                    confirmDialog.findViewById<CustomTextField>(R.id.ed_confirm2_editText)!!
                        .showVerifyError("Invalid Villa ID")
                }
            }
        }
    }
}
