/*
 * Handles the corporate membership check on the activate-confirmation page. A "success" result
 * whose JSON body has is_success true stores fragment.selectedHtd as the country on
 * RegistrationActivity. It then replaces the fl_registration container with PersonalInfoFragment.
 * A false flag, a parse failure or an "error" result each end in showVerificationFailedDialog,
 * while a null body ends the call without any feedback.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.ActivateConfirmationFragment
import app.registration.ui.PersonalInfoFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import org.json.JSONException
import org.json.JSONObject

class ActivateConfirmationCorporateMembershipCallback(
    private val fragment: ActivateConfirmationFragment
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response == null) return
                try {
                    val jsonObject = JSONObject(response)
                    val isSuccess = jsonObject.optBoolean("is_success")
                    if (isSuccess) {
                        // The cast requires the fragment to be hosted by RegistrationActivity,
                        // since the country is kept on that activity.
                        val registrationActivity =
                            fragment.activity as RegistrationActivity
                        registrationActivity.country = fragment.selectedHtd

                        // Only page1Params carries forward into PersonalInfoFragment, and the
                        // other three arguments are null.
                        fragment.requireActivity().supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.fl_registration,
                                PersonalInfoFragment.newInstance(
                                    fragment.page1Params,
                                    null,
                                    null,
                                    null
                                )
                            )
                            .commit()
                    } else ActivateConfirmationFragment.showVerificationFailedDialog(fragment)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Malformed JSON gets the same dialog as a reply that rejects the
                    // verification.
                    ActivateConfirmationFragment.showVerificationFailedDialog(fragment)
                }
            }

            "error" -> ActivateConfirmationFragment.showVerificationFailedDialog(fragment)
        }
    }
}
