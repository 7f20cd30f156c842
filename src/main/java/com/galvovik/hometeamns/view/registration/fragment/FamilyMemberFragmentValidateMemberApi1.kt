/*
 * Reacts to the member validation reply of the family member form. The progress dialog is closed
 * on both success and error results. When is_success is true, the registration container is
 * replaced with FamilySocialFragment. A false is_success or an unparseable body shows an alert
 * instead.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.FamilyMemberFragment
import app.registration.ui.FamilySocialFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import androidx.appcompat.app.AlertDialog

/**
 * Handles the member validation response of the family member form and moves on to the social page.
 */
class FamilyMemberFragmentValidateMemberApi1(private val fragment: FamilyMemberFragment, private val dialog: AlertDialog?) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                // The dialog is dismissed before parsing so it closes even when the body is null
                // or not valid JSON.
                dialog?.dismiss()
                if (response != null) {
                    try {
                        val responseJson = JSONObject(response)
                        val isSuccess = responseJson.optBoolean("is_success")
                        // optBoolean treats a missing or non-boolean is_success as false, which
                        // routes to the alert with response_message.
                        if (isSuccess) {
                            // Navigation happens only when fragment.isAdded returns true. Otherwise a
                            // successful validation ends here.
                            if (fragment.isAdded) {
                                fragment.requireActivity().supportFragmentManager.beginTransaction().apply {
                                    // The four page parameter objects are forwarded, and
                                    // familyMemberViewData is passed in its toString form.
                                    replace(R.id.fl_registration, FamilySocialFragment.newInstance(fragment.page1Params, fragment.page2Params, fragment.page3Params, fragment.page4Params, fragment.familyMemberViewData.toString()))
                                }.commit()
                            }
                        }
                        else {
                            showDismissableAlert(fragment.activity, "", responseJson.optString("response_message"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
                    }
                }
            }
            "error" -> {
                // On an error result only the dialog is closed; no message is shown and the form
                // stays on this page.
                dialog?.dismiss()
            }
        }
    }
}
