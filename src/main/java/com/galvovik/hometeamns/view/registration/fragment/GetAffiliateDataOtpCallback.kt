/*
 * Handles the reply to a request that checks an affiliate's OTP and fetches their record. A
 * successful JSON reply stops the host fragment's countdown. It then swaps the registration
 * container to a prefilled AffiliateRegistrationFragment, handing over the typed OTP and the OTP
 * uid the fragment already holds. A failed reply or an unparsable body shows a dismissable alert
 * on the fragment's activity.
 */
package com.galvovik.hometeamns.view.registration.fragment

import app.registration.ui.AffiliateRegistrationFragment
import app.registration.ui.VerifyAffiliateFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

internal class GetAffiliateDataOtpCallback(
    private val fragment: VerifyAffiliateFragment,
    private val otp: String
) : (String, String?, VolleyError?) -> Unit {
    /**
     * Only a "success" result with a non-null body is acted on; other results and the error
     * argument lead to no action here.
     */
    override fun invoke(result: String, data: String?, error: VolleyError?) {
        when (result) {
            "success" -> when {
                (data != null) -> try {
                    val jsonObject = JSONObject(data)
                    // optBoolean yields false when the flag is absent, so such a reply shows the
                    // alert with response_message, or with an empty string if that is missing too.
                    val isSuccess = jsonObject.optBoolean("is_success")
                    val responseMessage =
                        jsonObject.optString("response_message")

                    if (isSuccess) {
                        fragment.stopCountdown()

                        val dataObject = jsonObject.optJSONObject("data")

                        // Fragment.getString and requireActivity throw on a detached fragment, so
                        // the isAdded check guards the steps that follow.
                        if (fragment.isAdded && dataObject != null) {
                            val membershipUid = dataObject.optString("membership_serial_no")

                            // Keys are resource strings, not the server's field names; for
                            // example, the server's "name" value is stored under the
                            // full_name_field string. Absent fields become empty strings.
                            val affiliateDataObject = JSONObject().apply {
                                put(fragment.getString(R.string.email_field), dataObject.optString("email"))
                                put(fragment.getString(R.string.full_name_field), dataObject.optString("name"))
                                put(fragment.getString(R.string.dob_suggest_field), dataObject.optString("dob"))
                                put(fragment.getString(R.string.mobile_num_field), dataObject.optString("mobile"))
                            }

                            val intentExtrasObject = JSONObject()
                            intentExtrasObject.put("affiliateViewData", affiliateDataObject)

                            val supportFragmentManager =
                                fragment.requireActivity().supportFragmentManager
                            supportFragmentManager.beginTransaction().apply {
                                // No addToBackStack call is made, so pressing back does not undo
                                // this replacement.
                                replace(
                                    R.id.fl_registration,
                                    AffiliateRegistrationFragment.newInstance(
                                        null,
                                        intentExtrasObject.toString(),
                                        membershipUid,
                                        "HAVE_RECORD",
                                        fragment.affiliateOtpUid.toString(),
                                        otp
                                    )
                                )
                                commit()
                            }
                        }
                    } else
                        fragment.activity.showDismissableAlert("", responseMessage)
                } catch (e: JSONException) {
                    // A malformed body lands here and is reported with the generic API error text
                    // instead of the server's message.
                    e.printStackTrace()
                    fragment.activity.showDismissableAlert(
                        "", fragment.getString(
                            R.string.general_api_error_message
                        )
                    )
                }
            }
        }
    }
}
