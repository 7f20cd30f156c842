/*
 * Sets a new password at the end of the reset flow, using an OTP id, a mobile number and an OTP
 * code that arrive as intent extras. Whenever either password field's listener fires,
 * validateConfirmPassword checks the match and updateSubmitButton enables the submit button only
 * when both fields report valid. Submitting posts the OTP id, the code and the new password to
 * /login/reset_password. A true is_success in the JSON reply opens the success screen; otherwise
 * the server's message is shown in an alert. Cancel returns to login in a fresh task.
 */
package com.galvovik.hometeamns.view.resetpassword

import android.content.Intent
import android.os.Bundle
import app.network.ApiClient
import app.ui.MainActivity
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.login.LoginActivity
import com.galvovik.hometeamns.view.profile.PwResetSuccessActivity
import kotlinx.android.synthetic.main.activity_change_password.*
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : MainActivity() {

    /**
     * Assigned in onCreate, which the activity lifecycle runs before onResume logs the screen view
     * through it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        firebaseAnalytics = Firebase.analytics

        // Either extra can be null, and the reset button below does nothing unless both are
        // present; mobileNumber is used only for that check and is not sent.
        val otpId = intent.getStringExtra("otpID")
        val mobileNumber = intent.getStringExtra("mobileNumber")

        btn_reset_cancel.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            // Clearing the task leaves LoginActivity as the only activity, so Back cannot return
            // to any reset screen.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        btn_reset_password.setOnClickListener {
            if (otpId != null && mobileNumber != null) {
                val params: HashMap<String, String> = HashMap()
                params["otp_id"] = otpId
                params["new_password"] = ed_new_pass.edText?.text.toString()
                // This reads the activity's intent, because this listener declares no local
                // intent; the code is forwarded as received and not checked here.
                params["otp"] = "${intent.getStringExtra("otp")}"
                val apiClient: ApiClient
                apiClient =
                    ApiClient(this)

                // The reply is handled only when the status is "success" and the body is non-null;
                // is_success inside the body then picks the branch.
                apiClient.post(null, "/login/reset_password", true, params) { status, response, _ ->
                    if (status == "success" && response != null) {
                        try {
                            val jsonDataObject =
                                JSONObject(response)
                            val is_success: Boolean =
                                jsonDataObject.optBoolean("is_success")
                            val responseMessage =
                                jsonDataObject.optString("response_message")
                            // optBoolean gives false when is_success is missing or not a boolean,
                            // so such replies fall to the alert, which may then show an empty
                            // message.
                            if (is_success == true) {
                                val intent = Intent(this, PwResetSuccessActivity::class.java)
                                intent.putExtra("firebase_module", "reset")
                                intent.putExtra("isChangePassword", true)
                                this.startActivity(intent)
                            } else {
                                showDismissableAlert(this, "", responseMessage)
                            }
                        } catch (e: JSONException) {
                            // A body that is not a JSON object ends here and shows the generic
                            // error text instead of the server's message.
                            e.printStackTrace()
                            val errorMsg = getString(R.string.general_api_error_message)
                            showDismissableAlert(this, "", errorMsg)
                        }
                    }
                }
            }
        }

        // Both fields run the same pair, so editing the new password re-checks it against a
        // confirmation already typed, and the match is checked before the button state is
        // recomputed.
        ed_new_pass.setListener {
            validateConfirmPassword()
            updateSubmitButton()
        }

        ed_confirm_pass.setListener {
            validateConfirmPassword()
            updateSubmitButton()
        }
    }

    private fun updateSubmitButton() {
        // valid is compared with true, so a null value counts as invalid and keeps the button
        // disabled.
        if (ed_new_pass.valid == true && ed_confirm_pass.valid == true) {
            btn_reset_password?.isEnabled = true
        } else {
            btn_reset_password?.isEnabled = false
        }
    }

    private fun validateConfirmPassword() {
        // An empty confirmation reports no mismatch and only hides its secondary error. For
        // example, new "abc1" with confirm "abc" shows the mismatch message, and confirm "abc1"
        // marks the field valid.
        if (ed_confirm_pass.edText?.text.toString().isNotEmpty()) {
            val same = ed_new_pass.edText?.text.toString() == ed_confirm_pass.edText?.text.toString()
            if (!same) {
                ed_confirm_pass.showError(
                    getString(R.string.error_message_missMatch_password)
                )
            } else {
                ed_confirm_pass.showValid()
            }
        } else {
            ed_confirm_pass.hideSecondaryError()
        }
    }

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "reset_password_set_new_password")
    }

}
