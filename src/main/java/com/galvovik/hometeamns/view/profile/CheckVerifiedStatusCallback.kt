/*
 * Handles the response of the email verified-status check for the edit-profile screen. It parses
 * the JSON reply and writes the returned email into the screen. When the profile reports the email
 * as verified, it swaps the verify controls for a green tick, closes any open email dialog and
 * stops the activity's refresh timer. When the email is not verified, it starts that timer
 * instead. A false is_success shows the server message, and malformed JSON shows the general API
 * error. A null response or any result other than "success" changes nothing.
 */
package com.galvovik.hometeamns.view.profile

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.VolleyError
import com.google.android.material.button.MaterialButton
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is kept for view lookups, string and color resources, and its email dialog and
 * refresh-timer controls.
 */
class CheckVerifiedStatusCallback(private val activity: EditProfileActivity) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Only "success" is handled here, so a failed request carrying a VolleyError gives no
        // feedback and leaves the timer as it was.
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        // optBoolean returns false when the key is missing or not a boolean, so
                        // such a reply takes the server-message branch.
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        val responseMessage = rootJsonObject.optString("response_message")
                        if (isSuccess) {
                            // getJSONObject throws JSONException if data or profile is absent; the
                            // catch below then shows the general error and the timer is left
                            // untouched.
                            val dataJsonObject =
                                rootJsonObject.getJSONObject("data")
                            val profileJsonObject =
                                dataJsonObject.getJSONObject("profile")
                            // A missing email_verified reads as false, which counts as unverified
                            // and starts the refresh timer.
                            val isEmailVerified = profileJsonObject.optBoolean("email_verified")
                            val email = profileJsonObject.optString("email")
                            val txtEmail = activity.findViewById<TextView>(R.id.txt_email)
                            txtEmail.text = email
                            if (isEmailVerified) {
                                val rltEmailVerifyParent =
                                    activity.findViewById<LinearLayout>(R.id.rlt_email_verify_parent)
                                rltEmailVerifyParent.visibility = View.VISIBLE
                                val btnEmailVerify =
                                    activity.findViewById<MaterialButton>(R.id.btn_email_verify)
                                btnEmailVerify.visibility = View.GONE
                                val lnEmail = activity.findViewById<LinearLayout>(R.id.ln_email)
                                lnEmail.visibility = View.GONE
                                val imgEmailVerified =
                                    activity.findViewById<ImageView>(R.id.img_email_verify)
                                // SRC_IN tints the opaque pixels of the verify icon with the green
                                // color, marking the email as verified.
                                imgEmailVerified.setColorFilter(
                                    activity.getColor(R.color.colorGreen),
                                    android.graphics.PorterDuff.Mode.SRC_IN
                                )
                                // The null check runs first so the !! cannot throw, and only a
                                // dialog that is still showing is dismissed.
                                if ((activity.emailDialog != null)
                                    && (activity.emailDialog!!.isShowing)
                                ) {
                                    activity.emailDialog!!.dismiss()
                                }
                                activity.stopRefreshTimer()
                            } else {
                                // An unverified email starts the activity's refresh timer, so the
                                // screen stays set up for another check.
                                activity.startRefreshTimer()
                            }
                        } else {
                            showDismissableAlert(activity, "", responseMessage)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showDismissableAlert(
                            activity,
                            "",
                            activity.getString(R.string.general_api_error_message)
                        )
                    }
                }
            }
        }
    }
}
