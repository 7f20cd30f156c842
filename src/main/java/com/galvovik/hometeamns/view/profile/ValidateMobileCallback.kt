/*
 * Handles a mobile-number availability check and updates the error text, status icon and submit
 * button handed in. A true is_success hides the error, shows a tick and enables submit. A false
 * is_success shows the already-exists message with an orange close icon and disables submit. A
 * failed request also shows that icon and disables submit, but it hides the inline error and
 * raises a general alert instead. Malformed JSON only shows the alert.
 */
package com.galvovik.hometeamns.view.profile

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * No input field is held here, so the outcome depends only on the server reply, not on the current
 * text.
 */
class ValidateMobileCallback(
    private val activity: EditProfileActivity,
    val txtErrorField: TextView,
    val imgStatus: ImageView,
    val btnSubmit: Button
) : Function3<String, String?, VolleyError?, Unit> {


    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        // A missing or non-boolean is_success reads as false, so such a reply is
                        // shown as an already-registered number.
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        if (isSuccess) {
                            txtErrorField.visibility = View.GONE
                            imgStatus.setImageResource(R.drawable.ic_tick)
                            btnSubmit.isEnabled = true
                        } else {
                            txtErrorField.visibility = View.VISIBLE
                            txtErrorField.text = activity.getString(R.string.error_message_mobile_exits)
                            imgStatus.setImageResource(R.drawable.ic_close_orange)
                            btnSubmit.isEnabled = false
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
            else -> {
                // The inline error is hidden so the general alert is the only message, while the
                // close icon and disabled submit block the form until a later check succeeds.
                txtErrorField.visibility = View.GONE
                imgStatus.setImageResource(R.drawable.ic_close_orange)
                btnSubmit.isEnabled = false
                showDismissableAlert(
                    activity,
                    "",
                    activity.getString(R.string.general_api_error_message)
                )
            }
        }
    }

}
