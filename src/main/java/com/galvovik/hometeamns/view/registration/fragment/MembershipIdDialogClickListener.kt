/*
 * Checks a membership number typed into a dialog on the sign-up-type screen by posting it, with
 * the fragment's registrationId, to a validation endpoint. The JSON reply decides the outcome. A
 * true is_success closes the dialog, logs a screen view and, if the fragment is still attached,
 * passes the reply and the number to SignUpTypeFragment.handleSignUpResponse. A false one shows
 * response_message in the dialog's error TextView, and a reply that fails to parse raises a
 * dismissable alert instead.
 */
package com.galvovik.hometeamns.view.registration.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.network.ApiClient
import app.registration.ui.SignUpTypeFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

class MembershipIdDialogClickListener(private val fragmentInstance: SignUpTypeFragment, private val myInfoInputLY: EditText, private val alertDialog: AlertDialog, private val errorMessageTV: TextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The field is read when the tap happens, so each tap sends whatever it holds at that
        // moment, an empty string included.
        val enteredMembershipIdNumber = myInfoInputLY.text.toString()

        val apiClient = ApiClient(fragmentInstance.activity)
        // The body pairs the typed number with the fragment's registrationId under
        // affiliate_type_id.
        val jsonObject = hashMapOf<String, Any>("membership_number" to enteredMembershipIdNumber)
        jsonObject["affiliate_type_id"] = fragmentInstance.registrationId

        // Results other than "success", and a null body, show a general error inline in the dialog.
        apiClient.post(null, "/registration/validate_affiliate_membership_id", true, jsonObject, false, false) { result, responseText, error ->
            when (result) {
                "success" -> responseText?.let {
                    try {
                        val responseJson = JSONObject(it)

                        val isSuccess = responseJson.optBoolean("is_success")
                        val message = responseJson.optString("response_message")

                        if (isSuccess) {
                            // The dialog is closed before the attachment check, so it goes away
                            // even when the fragment has been detached and the hand-off below is
                            // skipped.
                            alertDialog.dismiss()
                            app.util.logScreenView(fragmentInstance.firebaseAnalytics, "registration_select_signup_type")
                            // The reply comes back in a callback, so the fragment may no longer be
                            // attached by then.
                            if (fragmentInstance.isAdded) {
                                SignUpTypeFragment.handleSignUpResponse(fragmentInstance, responseJson, enteredMembershipIdNumber)
                            }
                        } else {
                            // The dialog stays open with the server's message, so the user can
                            // correct the number and tap again.
                            errorMessageTV.visibility = View.VISIBLE
                            errorMessageTV.text = message
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // getString needs an attached fragment, so the alert is skipped when it
                        // has been removed.
                        if (fragmentInstance.isAdded) {
                            fragmentInstance.activity.showDismissableAlert("", fragmentInstance.getString(R.string.general_api_error_message))
                        }
                    }
                } ?: showGeneralError()
                else -> showGeneralError()
            }
        }
    }

    /**
     * Used both for result strings other than "success" and for a success with a null body.
     */
    private fun showGeneralError() {
        errorMessageTV.visibility = View.VISIBLE
        errorMessageTV.setText(R.string.general_api_error_message)
    }
}
