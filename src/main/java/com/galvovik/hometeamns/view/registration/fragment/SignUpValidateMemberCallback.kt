/*
 * Handles the reply to the member check on the sign-up-type screen. A true is_success, with the
 * fragment attached, branches on isCorporate. Corporate sign-ups lock the RegistrationActivity and
 * open the MyInfo dialog. Others start a trace and replace the registration container with a
 * PersonalInfoFragment. A false is_success shows response_message, and bad JSON shows the general
 * error.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.SignUpTypeFragment
import app.registration.ui.PersonalInfoFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import org.json.JSONException
import org.json.JSONObject

class SignUpValidateMemberCallback(private val fragmentInstance: SignUpTypeFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, responseText: String?, error: VolleyError?) {
        when (result) {
            "success" -> responseText?.let {
                try {
                    val responseJson = JSONObject(it)
                    val isSuccess = responseJson.optBoolean("is_success")
                    val message = responseJson.optString("response_message")

                    if (isSuccess) {
                        if (fragmentInstance.isAdded) {
                            // Both branches cast the host to RegistrationActivity, so this
                            // callback needs that activity as host or the cast throws.
                            if (fragmentInstance.isCorporate) {
                                (fragmentInstance.activity as RegistrationActivity).isLocked = true

                                // Corporate sign-ups stay on this screen and continue through the
                                // dialog rather than navigating here.
                                SignUpTypeFragment.showMyInfoDialog(fragmentInstance)
                            } else {
                                (fragmentInstance.activity as RegistrationActivity).startTrace("HomeTeamNS")
                                // signUpJson goes in as its string form, first, followed by
                                // page2Params to page4Params, so the personal info step receives
                                // the chosen type and the other pages' saved params.
                                fragmentInstance.requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration, app.registration.ui.PersonalInfoFragment.newInstance(
                                    fragmentInstance.signUpJson.toString(),
                                    fragmentInstance.page2Params, fragmentInstance.page3Params, fragmentInstance.page4Params)
                                ).commit()
                            }
                        }
                    } else {
                        fragmentInstance.activity.showDismissableAlert("", message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    fragmentInstance.activity.showDismissableAlert("", fragmentInstance.getString(R.string.general_api_error_message))
                }
            }
        }
    }
}
