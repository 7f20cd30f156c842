/*
 * Handles the reply to a request that emails the user a verification message. On success it reuses
 * the error dialog as a plain notice: cancel is hidden, the main button reads OK, and both that
 * button and the close area dismiss it. It then stops the activity's refresh timer and asks the
 * activity to check the verified status at once. A false is_success shows the server message, and
 * malformed JSON shows the general API error. A null response or a non-success result is ignored.
 */
package com.galvovik.hometeamns.view.profile

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showErrorDialog
import org.json.JSONException
import org.json.JSONObject

class RequestEmailOtpCallback(val activity: EditProfileActivity) :
    Function3<String, String?, VolleyError?, Unit> {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val rootJsonObject = JSONObject(response)
                        val isSuccess = rootJsonObject.optBoolean("is_success")
                        val responseMessage = rootJsonObject.optString("response_message")
                        if (isSuccess) {
                            // showErrorDialog returns the dialog it shows, which lets the buttons
                            // below be reconfigured on that same instance.
                            val errorDialog = showErrorDialog(
                                activity,
                                "",
                                "An email has been sent to your email for verification"
                            )
                            // Each !! assumes the id exists in the dialog's layout. A missing view
                            // would throw NullPointerException, which the JSONException catch does
                            // not handle.
                            errorDialog.findViewById<Button>(R.id.btn_dialog_error_cancel)!!.visibility =
                                View.GONE
                            errorDialog.findViewById<Button>(R.id.btn_dialog_error_got_it)!!
                                .setText("OK")
                            errorDialog.findViewById<Button>(R.id.btn_dialog_error_got_it)!!
                                .setOnClickListener { errorDialog.dismiss() }
                            errorDialog.findViewById<RelativeLayout>(R.id.rlt_error_close)!!
                                .setOnClickListener { errorDialog.dismiss() }
                            // After the email is sent, the timer is stopped and a verified-status
                            // check is started immediately.
                            activity.stopRefreshTimer()
                            EditProfileActivity.checkVerifiedStatus(activity)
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
