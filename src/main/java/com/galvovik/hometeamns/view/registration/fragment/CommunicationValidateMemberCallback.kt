/*
 * Handles the member-validation reply on the communication step and picks the next registration
 * page. The progress dialog passed in is closed for both "success" and "error" results before the
 * body is looked at. A parsable reply with is_success true replaces fl_registration with
 * VerifyPayFragment or FamilySocialFragment, depending on RegistrationActivity.isLocked. A false
 * flag shows response_message, and bad JSON shows the generic API error.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.CommunicationFragment
import app.registration.ui.FamilySocialFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import org.json.JSONException
import org.json.JSONObject
import androidx.appcompat.app.AlertDialog

/**
 * dialog may be null, and then each dismiss call is skipped through the safe call.
 */
class CommunicationValidateMemberCallback(
    private val fragment: CommunicationFragment,
    private val dialog: AlertDialog?
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                // Dismissing before the null check means the dialog closes even when the body is
                // null and the method returns early.
                dialog?.dismiss()

                if (response == null) return
                try {
                    val jsonObject = JSONObject(response)
                    val isSuccess = jsonObject.optBoolean("is_success")
                    // optString gives an empty string when response_message is absent, so a failed
                    // validation without it shows an alert with no text.
                    val responseMessage = jsonObject.optString("response_message")
                    if (isSuccess) {
                        // When fragment.isAdded is false, a successful validation neither navigates
                        // nor alerts.
                        if (fragment.isAdded) {
                            // The cast requires a RegistrationActivity host, and it runs only
                            // after isAdded has confirmed the fragment is attached.
                            val registrationActivity = fragment.activity as RegistrationActivity

                            // isLocked picks the next page. VerifyPayFragment is shown when it is
                            // true and FamilySocialFragment otherwise. Both receive the same four
                            // page parameters, this step's communicationData (just saved) being page 3.
                            if (registrationActivity.isLocked) {
                                // commit() queues the replacement on the fragment manager and does
                                // not run it immediately, which is true of both branches.
                                fragment.requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(
                                        R.id.fl_registration,
                                        VerifyPayFragment.newInstance(
                                            fragment.page1Params, fragment.page2Params,
                                            fragment.communicationData.toString(), fragment.page4Params, null
                                        )
                                    )
                                    .commit()
                            } else {
                                fragment.requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(
                                        R.id.fl_registration,
                                        FamilySocialFragment.newInstance(
                                            fragment.page1Params,
                                            fragment.page2Params,
                                            fragment.communicationData.toString(),
                                            fragment.page4Params,
                                            null
                                        )
                                    )
                                    .commit()
                            }
                        }
                    } else showDismissableAlert(fragment.activity, "", responseMessage)
                } catch (e: JSONException) {
                    // The dialog was already dismissed above, so a parse failure leaves only this
                    // alert on the communication page.
                    e.printStackTrace()
                    showDismissableAlert(
                        fragment.activity, "",
                        fragment.getString(R.string.general_api_error_message)
                    )
                }
            }
            "error" -> dialog?.dismiss()
        }
    }
}
