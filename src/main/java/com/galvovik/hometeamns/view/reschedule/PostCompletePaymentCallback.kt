/*
 * Handles the complete-payment response for a RescheduleActivity. A confirmed payment stops both
 * session countdowns and the handler runnable, then opens RescheduleSuccessActivity in a fresh
 * task. A rejected payment shows the server's message, shows the timer row again and restarts the
 * countdowns from the activity's current expiryTime. An "error" result also restores the timer row
 * and restarts the countdowns, and any other result string is ignored.
 */
package com.galvovik.hometeamns.view.reschedule

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the response of the complete-payment request for
 * [RescheduleActivity].
 */
class PostCompletePaymentCallback(
    private val owner: RescheduleActivity,
) : (String, String?, VolleyError?) -> Unit {

    override fun invoke(result: String, response: String?, error: VolleyError?) {
        when (result) {
            "success" -> {
                if (response != null) {
                    try {
                        val returnUrl = JSONObject(response)

                        val isSuccess = returnUrl.optBoolean("is_success")
                        val mess = returnUrl.optString("response_message")
                        if (isSuccess) {
                            // The timers stop before leaving, so neither the extend prompt nor the
                            // expiry teardown runs after the success screen opens.
                            owner.cancelCountdowns()
                            owner.removeRunnable()

                            val intent = Intent(
                                owner,
                                RescheduleSuccessActivity::class.java
                            )

                            // CLEAR_TASK with NEW_TASK clears the existing task, so back from the
                            // success screen cannot return to the reschedule screens.
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )

                            owner.startActivity(intent)
                        } else {
                            // For response code "007" the response_message is kept in
                            // paymentError, and the alert shows the separate "error" field
                            // instead.
                            if (returnUrl.optString("response_code") == "007") {
                                owner.paymentError = mess

                                val message = returnUrl.optString("error")
                                showDismissableAlert(owner, "", message)
                            } else {
                                showDismissableAlert(owner, "", mess)
                            }

                            val rltTimer = owner
                                .findViewById<RelativeLayout>(R.id.rlt_time_left)
                            rltTimer.visibility = View.VISIBLE

                            // Cancel comes before start because startCountdowns overwrites the
                            // timer references, and timers still running would no longer be
                            // reachable.
                            owner.cancelCountdowns()
                            owner.startCountdowns()
                        }
                    } catch (exception: JSONException) {
                        exception.printStackTrace()

                        val errorMessage = owner.getString(R.string.general_api_error_message)
                        showDismissableAlert(owner, "", errorMessage)
                    }
                }
            }

            "error" -> {
                val rltTimer = owner
                    .findViewById<RelativeLayout>(R.id.rlt_time_left)
                rltTimer.visibility = View.VISIBLE

                owner.cancelCountdowns()
                owner.startCountdowns()
            }
        }
    }
}
