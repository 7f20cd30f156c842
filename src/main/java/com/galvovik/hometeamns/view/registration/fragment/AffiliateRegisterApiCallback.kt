/*
 * Handles the affiliate registration reply and, on success, moves the flow to
 * VerifyAffiliateFragment in the fl_registration container. A "success" result with a non-null
 * body is parsed as JSON. If is_success is true the page is replaced, and if it is false
 * response_message is shown in an alert. A parse failure shows the generic API error, and other
 * result values do nothing.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import android.widget.EditText
import app.registration.ui.AffiliateRegistrationFragment
import app.registration.ui.VerifyAffiliateFragment
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * view may be null and is read only to fetch the personal email for the next page.
 */
class AffiliateRegisterApiCallback(
    private val fragment: AffiliateRegistrationFragment,
    private val view: View?
) : Function3<String, String?, VolleyError?, Unit> {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        if (result == "success") {
            if (response == null) return
            try {
                val jsonObject = JSONObject(response)
                val isSuccess = jsonObject.optBoolean("is_success")
                val responseMessage = jsonObject.optString("response_message")
                // The verify page receives page1Params, the serialized formData, the uid, the
                // literal "NO_RECORD", a null, and the email text. The email becomes "null" when
                // view or the field is missing.
                if (isSuccess) {
                    // optJSONObject returns null for a missing or non-object data entry instead of
                    // throwing as getJSONObject would.
                    val data: JSONObject? = jsonObject.optJSONObject("data")

                    // uid stays an empty string when there is no data object, and that empty uid
                    // is what the verify page receives.
                    var uid = ""
                    if (data != null) {
                        uid = data.optString("uid")
                    }

                    // Navigation runs only when fragment.isAdded is true. Otherwise the success is
                    // dropped silently.
                    if (fragment.isAdded) fragment.requireActivity().supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.fl_registration,
                            VerifyAffiliateFragment.newInstance(
                                fragment.page1Params,
                                fragment.formData.toString(),
                                uid,
                                "NO_RECORD",
                                null,
                                view?.findViewById<EditText>(R.id.ed_personal_email)?.text.toString()
                            )
                        )
                        .commit()
                } else showDismissableAlert(fragment.activity, "", responseMessage)
            } catch (e: JSONException) {
                // Malformed JSON keeps the user on this page with the generic API error message.
                e.printStackTrace()
                showDismissableAlert(
                    fragment.activity, "",
                    fragment.getString(R.string.general_api_error_message)
                )
            }
        }
    }
}
