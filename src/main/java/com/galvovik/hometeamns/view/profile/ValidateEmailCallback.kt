/*
 * Handles an email-availability check and updates the validation widgets handed in: the error
 * text, status icon and submit button. A true is_success with a non-empty field shows a tick and
 * enables submit. A true is_success with an empty field shows the invalid-email message and a
 * mismatch icon. A false is_success shows the already-exists message. A non-success result
 * disables submit and shows a general alert. A null response on success changes nothing.
 */
package com.galvovik.hometeamns.view.profile

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * The views are held so the reply updates the same form that made the check. The EditText is read
 * when the reply arrives, not when the request was sent.
 */
class ValidateEmailCallback constructor(
    private val activity: EditProfileActivity,
    val editText: EditText,
    val txtErrorField: TextView,
    val imgStatus: ImageView,
    val btnSubmit: Button
) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        if (isSuccess) {
                            // Even a passing server check is treated as invalid if the field is
                            // empty when the reply arrives, for example when the user cleared it
                            // meanwhile.
                            if (editText.text.toString().length == 0) {
                                txtErrorField.visibility = View.VISIBLE
                                txtErrorField.text = activity.getString(R.string.error_message_invalid_email)
                                imgStatus.setImageResource(R.drawable.ic_mismatch)
                                btnSubmit.isEnabled = false
                            } else {
                                txtErrorField.visibility = View.GONE
                                imgStatus.setImageResource(R.drawable.ic_tick)
                                btnSubmit.isEnabled = true
                            }
                        } else {
                            txtErrorField.visibility = View.VISIBLE
                            txtErrorField.text = activity.getString(R.string.error_message_email_exits)
                            imgStatus.setImageResource(R.drawable.ic_close_orange)
                            btnSubmit.isEnabled = false
                        }
                    } catch (e: JSONException) {
                        // On malformed JSON only an alert is shown; the error text, icon and
                        // submit button keep whatever state they had before.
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
                // A failed request disables submit but leaves the inline error text and icon as
                // they were.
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
