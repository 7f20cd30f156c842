/*
 * Handles the reply to the member check on the personal info step. A true is_success, while the
 * fragment is attached, replaces the registration container with a CommunicationFragment. A false
 * one shows response_message, and bad JSON shows the general error.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.PersonalInfoFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PersonalInfoValidateMemberCallback(private val fragmentInstance: PersonalInfoFragment) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, responseText: String?, error: VolleyError?) {
        when (result) {
            "success" -> responseText?.let {
                try {
                    val responseJson = JSONObject(it)
                    val isSuccess = responseJson.optBoolean("is_success")
                    val message = responseJson.optString("response_message")

                    if (isSuccess) {
                        // requireActivity throws on a detached fragment, so the navigation runs
                        // only while it is attached.
                        if (fragmentInstance.isAdded) {
                            // pendingJson goes in as its string form, second in order between
                            // page1Params and page3Params. This way the next step receives this
                            // step's data along with the other pages' saved params.
                            fragmentInstance.requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fl_registration, app.registration.ui.CommunicationFragment.newInstance(
                                fragmentInstance.page1Params, fragmentInstance.pendingJson.toString(),
                                fragmentInstance.page3Params, fragmentInstance.page4Params)).commit()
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
