/*
 * Starts a password reset by checking a mobile number and date of birth with the server before the
 * OTP step. Proceed checks that both fields are filled, posts them to /login/forgot_password and
 * parses the JSON reply. On success it passes the OTP id, the masked number and the number as
 * typed to EnterPasswordOTPActivity. On failure it shows the server's message in a dialog. That
 * dialog's second button opens an errorLink from the reply when there is one, or shows a generic
 * toast. onCreate also attaches text watchers and a date picker, and onResume logs the screen
 * view.
 */
package com.galvovik.hometeamns.view.resetpassword

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.network.ApiClient
import app.ui.MainActivity
import app.ui.watcher.DobTextColorWatcher
import app.ui.watcher.PhoneSpaceStripWatcher
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showCustomNoticeDialog
import com.galvovik.hometeamns.utility.showDatePicker
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class ResetPasswordActivity : MainActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned in onCreate, which the activity lifecycle runs before onResume uses it for logging.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        firebaseAnalytics = Firebase.analytics

        btn_reset_cancel.setOnClickListener {
            appExitHelper.exit()
        }

        btn_reset_proceed.setOnClickListener {
            // The phone is checked first and the else-if stops there, so when both fields are
            // empty only the phone error shows; the date error appears on a later tap, once a
            // number is entered.
            var isValid = true
            if (ed_phone.text.isEmpty()) {
                ed_phone.error = "This field cannot be empty."
                isValid = false
            } else if (ed_reset_dob.text.isEmpty()) {
                ed_reset_dob.error = "This field cannot be empty."
                isValid = false
            }
            if (isValid) {
                val apiClient: ApiClient
                apiClient = ApiClient(this)
                val params: HashMap<String, String> = HashMap()
                // Both values are sent as the text currently in the fields, with no further
                // formatting here.
                params["mobile_number"] = ed_phone.text.toString()
                params["date_of_birth"] = ed_reset_dob.text.toString()

                    // The reply is handled only when the status is "success" and the body is
                    // non-null; is_success inside the body then chooses between the OTP screen and
                    // the failure dialogs.
                    apiClient.post(
                        null,
                        "/login/forgot_password",
                        true,
                        params
                    ) { status, response, _ ->
                        if (status == "success" && response != null) {
                            try {
                                val jsonDataObject =
                                    JSONObject(response)
                                val is_success: Boolean =
                                    jsonDataObject.optBoolean("is_success")
                                val responseMessage =
                                    jsonDataObject.optString("response_message")
                                // Both start empty and stay empty when the reply has no data
                                // object. optString also yields an empty string for a missing key,
                                // so the next screen can receive empty extras.
                                var otpId = ""
                                var mobileNumber: String = ""
                                val httpRespData = jsonDataObject.optJSONObject("data")
                                if (httpRespData != null) {
                                    otpId = httpRespData.optString("otp_id")

                                    mobileNumber =
                                        httpRespData.optString("mobile_masked")
                                }
                                // optBoolean treats a missing or non-boolean is_success as false,
                                // which sends the reply to the failure dialogs.
                                if (is_success == true) {
                                    val intent =
                                        Intent(this, EnterPasswordOTPActivity::class.java)
                                    // The keys otpID and mobileNumber match the extras
                                    // ChangePasswordActivity reads.
                                    intent.putExtra("mobileNumber", mobileNumber)
                                    // The masked form is for display; a resent code needs the
                                    // number as typed.
                                    intent.putExtra("mobile_number", params["mobile_number"])
                                    intent.putExtra("otpID", otpId)
                                    this.startActivity(intent)
                                } else {
                                    // optString returns a JSON null as the text "null" and a
                                    // missing key as an empty string, so both are ruled out before
                                    // errorLink is parsed as a URI.
                                    val errorLink = jsonDataObject.optString("errorLink")

                                    if ("" != errorLink && "null" != errorLink) {
                                        // Both failure dialogs are identical apart from the
                                        // negative button. Here it opens errorLink in an external
                                        // viewer. In the other branch it shows a generic error
                                        // toast. isHtml renders response_message as HTML.
                                        showCustomNoticeDialog(
                                            activity = this,
                                            title = null,
                                            message = responseMessage,
                                            isCenter = false,
                                            isHtml = true,
                                            positive = "TRY AGAIN",
                                            negative = "ASSIST ME",
                                            positiveCompletion = { dialog ->
                                                dialog?.dismiss()
                                            },
                                            negativeCompletion = { dialog ->
                                                dialog?.dismiss()
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                intent.data = Uri.parse(errorLink)
                                                this.startActivity(intent)
                                            }
                                        )
                                    } else {
                                        // Used when the reply has no usable errorLink;
                                        // responseMessage is empty here if the server sent none.
                                        showCustomNoticeDialog(
                                            activity = this,
                                            title = null,
                                            message = responseMessage,
                                            isCenter = false,
                                            isHtml = true,
                                            positive = "TRY AGAIN",
                                            negative = "ASSIST ME",
                                            positiveCompletion = { dialog ->
                                                dialog?.dismiss()
                                            },
                                            negativeCompletion = { dialog ->
                                                dialog?.dismiss()
                                                val errorMsg = getString(R.string.general_api_error_message)
                                                showShortToast(this, errorMsg)
                                            }
                                        )
                                    }
                                }
                            } catch (e: JSONException) {
                                // A body that is not a valid JSON object ends here and shows the
                                // generic error text in a plain alert, not the custom dialog.
                                e.printStackTrace()
                                val errorMsg = getString(R.string.general_api_error_message)
                                showDismissableAlert(this, "", errorMsg)
                            }
                        }
                    }
                }
            }
        // The whole row, not only the text field, opens the date picker aimed at ed_reset_dob.
        rlt_reset_dob.setOnClickListener {
            showDatePicker(ed_reset_dob, this, "allDOB", null)
        }

        // Watchers are attached after the click handlers and act on each later text change in the
        // phone and date fields.
        ed_phone.addTextChangedListener(PhoneSpaceStripWatcher(this))
        ed_reset_dob.addTextChangedListener(DobTextColorWatcher(this))

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the OTP screen or from the errorLink viewer logs
        // reset_password_validation again.
        logScreenView(firebaseAnalytics, "reset_password_validation")
    }

}
