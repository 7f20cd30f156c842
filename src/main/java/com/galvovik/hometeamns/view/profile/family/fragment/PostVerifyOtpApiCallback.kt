/*
 * Handles the reply to OTP verification as a three-argument function of result, body and
 * `VolleyError`, the same shape as the lambda `startResendTimer` passes to `ApiClient.post`. A
 * "success" result with a body is parsed as JSON. When `is_success` is true, the fragment's
 * countdown is stopped and the membership container moves on to `FamilyCPFragment`, carrying the
 * member type. Otherwise the server message, or a general error on bad JSON, is shown in a
 * dismissable alert.
 */
package com.galvovik.hometeamns.view.profile.family.fragment

import android.os.Bundle
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class PostVerifyOtpApiCallback(
    val frag: FamilyVerifyOTPFragment
) : Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Non-"success" results and null bodies are ignored, and `error` is never read.
        if (result == "success" && response != null) {

            try {
                val json = JSONObject(response)

                //get the is_success field
                val isSuccess = json.optBoolean("is_success")
                //get the response_message field
                val responseMessage = json.optString("response_message")

                //
                // handle the response
                //
                if (isSuccess) {
                    // --- OTP verified; navigate to the next step ---
                    frag.cancelResendTimer()
                    // The timer is stopped before this check so it halts even if the fragment has
                    // detached. `requireActivity` would throw if the fragment were not attached.
                    if (frag.isAdded) {
                        // `toString()` turns a null `memberType` into the text "null".
                        val memberType = frag.memberType.toString()
                        val nextFragment = FamilyCPFragment()
                        val bundle = Bundle().apply {
                            putString("MEMBER_TYPE_PARAM", memberType)
                        }
                        nextFragment.arguments = bundle
                        // Replacing the container and adding to the back stack lets the back
                        // action return to this OTP screen, playing the last two animations in
                        // reverse.
                        frag.requireActivity().supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right
                            )
                            .replace(R.id.fl_family_membership, nextFragment)
                            .addToBackStack(null).commit()
                    } // if isAdded
                } else {
                    // Shown with an empty title; `frag.activity` may be null when detached.
                    showDismissableAlert(frag.activity, "", responseMessage)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // `getString` throws if the fragment is not attached to a context.
                val responseMessage = frag.getString(R.string.general_api_error_message)
                showDismissableAlert(frag.activity, "", responseMessage)
            }
        }
    } // invoke
} // PostVerifyOtpApiCallback
