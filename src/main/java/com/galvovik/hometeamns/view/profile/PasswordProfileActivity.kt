/*
 * Runs the change-password screen. Each of the three CustomTextField inputs calls back into this
 * activity when it changes; the activity then rechecks that the confirmation matches the new
 * password and enables the change button only when all three fields report valid. Taps on the
 * buttons and the back row go to PasswordProfileClickListener instances built with indexes 0, 1
 * and 2 and this activity. UpdatePasswordCallback reads the server's JSON reply. On success it
 * calls revokeDeviceToken, whose response callback clears the stored credentials and opens
 * PwResetSuccessActivity.
 */
package com.galvovik.hometeamns.view.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.MemberProfile
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.utility.showDismissableAlert
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.ui.MainActivity
import app.util.logScreenView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import unnamed.PasswordProfileClickListener

class PasswordProfileActivity : MainActivity() {

    /**
     * Holds the profiles parsed from shared preferences in onCreate, and stays an empty list when
     * nothing is stored.
     */
    var memberProfiles: List<MemberProfile> = ArrayList()
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the findViewById calls below, or those lookups find no
        // views.
        setContentView(R.layout.fragment_change_password)
        firebaseAnalytics = Firebase.analytics
        findViewById<CustomTextField>(R.id.ed_current_password).run {
            setListener({
                // update change button
                updateChangeButtonState()
            })
        }
        findViewById<CustomTextField>(R.id.ed_new_password).run {
            // Editing the new password also rechecks the confirmation, because a confirmation that
            // matched before can stop matching when this field changes.
            setListener({
                // validate confirm password
                validateConfirmPassword()
                // update change button
                updateChangeButtonState()
            })
        }
        findViewById<CustomTextField>(R.id.ed_confirm_password).run {
            setListener({
                validateConfirmPassword()
                // update change button
                updateChangeButtonState()
            })
        }

        val gson = Gson()

        var profileListStr = SharedPrefManager.getInstance(this).getProfileList()

        if (profileListStr != null) {
            // The anonymous TypeToken subclass keeps the generic List<MemberProfile> type at
            // runtime, so Gson builds MemberProfile elements rather than untyped maps.
            var type = object : TypeToken<List<MemberProfile>>() {}.type
            memberProfiles = gson.fromJson(profileListStr, type)
        }

        findViewById<Button>(R.id.btn_change_cancel)
            .setOnClickListener(PasswordProfileClickListener(0, this))

        findViewById<RelativeLayout>(R.id.rlt_change_password_back)
            .setOnClickListener(PasswordProfileClickListener(1, this))

        findViewById<Button>(R.id.btn_change_password)
            .setOnClickListener(PasswordProfileClickListener(2, this))
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so each return to this screen logs another view event.
        logScreenView(firebaseAnalytics, "my_account_change_password")
    }

    /**
     * Only a "success" result is handled; any other result, or a null response, leaves the screen
     * unchanged. When is_success is true, revokeDeviceToken resets the session; otherwise
     * response_message is shown in an alert. JSON that cannot be parsed falls back to the generic
     * API error message.
     */
    class UpdatePasswordCallback(val activity: PasswordProfileActivity): (String, String?, VolleyError?) -> Unit {
        override fun invoke(result: String, response: String?, error: VolleyError?) {
            when (result) {
                "success" -> {
                    if (response != null) {
                        try {
                            val obj = JSONObject(response)
                            val success = obj.optBoolean("is_success")
                            val message = obj.optString("response_message")

                            if (success) {
                                // revoke device token (we are resetting user session)
                                activity.revokeDeviceToken()
                            } else {
                                showDismissableAlert(activity, "", message)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            val message = activity.getString(R.string.general_api_error_message)
                            showDismissableAlert(activity, "", message)
                        }
                    }
                }
            }
        }
    }

    private fun updateChangeButtonState() {
        val isCurrentPasswordValid = findViewById<CustomTextField>(R.id.ed_current_password).valid
        val isNewPasswordValid = findViewById<CustomTextField>(R.id.ed_new_password).valid
        val isConfirmPasswordValid = findViewById<CustomTextField>(R.id.ed_confirm_password).valid

        // Example: a valid current password and new password with a mismatched confirmation leave
        // the button disabled, since all three must be true.
        if (isCurrentPasswordValid && isNewPasswordValid && isConfirmPasswordValid) {
            findViewById<Button>(R.id.btn_change_password)?.isEnabled = true
        } else {
            findViewById<Button>(R.id.btn_change_password)?.isEnabled = false
        }
    }

    private fun validateConfirmPassword() {
        val confirmText = findViewById<CustomTextField>(R.id.ed_confirm_password).getEdText()?.text.toString()
        // An empty confirmation shows no mismatch error. For example, a new password of "abc1"
        // with a confirmation of "abc" shows the mismatch message, while equal texts show the
        // valid state.
        if (confirmText.isNotEmpty()) {
            val isMismatch = findViewById<CustomTextField>(R.id.ed_new_password).getEdText()?.text.toString() != findViewById<CustomTextField>(R.id.ed_confirm_password).getEdText()?.text.toString()
            findViewById<CustomTextField>(R.id.ed_confirm_password).run {
                if (isMismatch) {
                    showError(getString(R.string.error_message_missMatch_password))
                } else {
                    showValid()
                }
            }
        } else {
            // hide message if the field is empty
            findViewById<CustomTextField>(R.id.ed_confirm_password).hideSecondaryError()
        }
    }

    private fun revokeDeviceToken() {
        // The response callback does not read its three arguments, so whenever it runs it clears
        // the local token and auth data and opens the success screen.
        ApiClient(this).post(
            SharedPrefManager.getInstance(this).accessToken,
            "/notification/revoke_device_token",
            true,
            hashMapOf(
                Pair(
                    "token",
                    SharedPrefManager.getInstance(this).getToken().toString()
                )
            ),
            false,
            false
        ) { _, _, _ ->
            val mApp = GlobalApp.getInstance()
            mApp?.cancelPendingWifiChecks()
            // Clearing happens before startActivity, so the next screen starts with no stored
            // token or auth.
            SharedPrefManager.getInstance(this).clearToken()
            SharedPrefManager.getInstance(this).clearAuth()
            val intent = Intent(this, PwResetSuccessActivity::class.java)
            intent.putExtra("firebase_module", "change_password")
            intent.putExtra("isChangePassword", true)
            startActivity(intent)
        }
    }


}
