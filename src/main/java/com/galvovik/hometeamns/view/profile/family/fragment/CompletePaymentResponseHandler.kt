/*
 * Acts as the callback for the reply to completing a family membership payment, taking a status,
 * the raw body and a possible VolleyError. A "success" reply is parsed as JSON and either moves
 * the membership screen to AddFamilySuccessFragment or shows an alert, and a body that is not
 * valid JSON gives a general error alert.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import app.family.member.AddFamilySuccessFragment
import app.family.member.FamilyPaymentOptionsFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import org.json.JSONException
import org.json.JSONObject

class CompletePaymentResponseHandler(
    private val fragment: FamilyPaymentOptionsFragment
) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(status: String, response: String?, error: VolleyError?) {
        // Any other status does nothing, and the VolleyError is never read.
        when (status) {
            "success" -> {
                if (response == null) return

                try {
                    val jsonObject = JSONObject(response)

                    // optBoolean gives false for a missing key, so a reply without is_success
                    // counts as a failure.
                    val isSuccess = jsonObject.optBoolean("is_success")

                    val responseMessage = jsonObject.optString("response_message")

                    if (isSuccess) {
                        fragment.requireActivity().supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(R.id.fl_family_membership, AddFamilySuccessFragment())
                            .addToBackStack(null)
                            .commit()
                    } else {
                        val responseCode = jsonObject.optString("response_code")

                        // For code "007", response_message is kept as the activity's
                        // transactionRefNo and the alert shows the error field instead; the cast
                        // needs a FamilyMembershipActivity host.
                        if (responseCode == "007") {
                            (fragment.activity as FamilyMembershipActivity).transactionRefNo = responseMessage

                            val errorMsg = jsonObject.optString("error")
                            showDismissableAlert(fragment.activity, "", errorMsg)
                        } else {
                            showDismissableAlert(fragment.activity, "", responseMessage)
                        }
                    }

                } catch (e: JSONException) {
                    // Only the JSONObject constructor throws here; the opt getters return defaults
                    // instead.
                    e.printStackTrace()
                    val errorMessage = fragment.getString(R.string.general_api_error_message)
                    showDismissableAlert(
                        fragment.activity,
                        "",
                        errorMessage
                    )
                }
            }
        }
    }
}
