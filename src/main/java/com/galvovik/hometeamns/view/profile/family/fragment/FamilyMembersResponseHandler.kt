package com.galvovik.hometeamns.view.profile.family.fragment

import app.family.member.FamilyMembershipListFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/*
    Handler function for the success and failure responses of the API to fetch family members list
 */

class FamilyMembersResponseHandler(private val fragment: FamilyMembershipListFragment): (String, String?, VolleyError?) -> Unit {

    /**
     * Only "success" is handled. Errors and a null response give no feedback to the user.
     */
    override fun invoke(type: String, response: String?, error: VolleyError?) {
        when (type) {
            "success" -> {
                // JSON Response Successful
                response?.let {

                    try {

                        val json = JSONObject(it)

                        // A missing is_success counts as failure, so the response_message is
                        // shown.
                        val isSuccess = json.optBoolean("is_success")
                        val responseMessage = json.optString("response_message")

                        if (isSuccess) {
                            // Members are filled in only while the fragment is added. Otherwise
                            // the response is dropped silently.
                            if (fragment.isAdded) {
                                // here we make complete sense of response

                                FamilyMembershipListFragment.showFamilyMembership(fragment, json)

                            }
                        } else {

                            val context = fragment.activity
                            showDismissableAlert(context, "", responseMessage)

                        }

                    } catch (e: JSONException) {

                        // A body that is not valid JSON shows the generic API error message.
                        e.printStackTrace()

                        if (fragment.isAdded) {
                            val context = fragment.activity
                            showDismissableAlert(context, "", fragment.getString(R.string.general_api_error_message))
                        }

                    }
                }

            }
        }
    }

}
