/*
 * Runs when a string-valued Task completes, then sends the villa OTP verification to "/otp/verify"
 * with the caller's params. If the task succeeded, its result is added to params as device_token
 * before the post. On a verified reply it stops the countdown, may save login values in GlobalApp
 * and leads to MyBookingActivity. A failed check, bad JSON or an "error" result all show the same
 * failure dialog. A null body, or any other result, does nothing.
 */
package com.galvovik.hometeamns.view

import android.content.Intent
import com.android.volley.VolleyError
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.utility.showVerifyDialog
import com.galvovik.hometeamns.view.facilities.MyBookingActivity
import app.network.ApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import org.json.JSONException
import org.json.JSONObject

class VerifyVillaOtpCompleteListener(private val activity: NewOTPActivity, private val params: HashMap<String, String>, private val apiClient: ApiClient) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // When task.isSuccessful is false the verify request is still sent, just without device_token.
        if (task.isSuccessful) {
             val token = task.result.toString()
            // This writes into the map the caller passed in, so the caller's map also gains
            // device_token.
            params["device_token"] = token
        }

        apiClient.post(
            null,
            "/otp/verify",
            true,
            params,
            false
        ) { result: String, response: String?, error: VolleyError? ->
            when (result) {
                "success" ->{
                    if (response != null) {

                        try {
                            val obj: JSONObject = JSONObject(response)
                            val isSuccess: Boolean = obj.optBoolean("is_success")
                            if (isSuccess) {
                                activity.stopTimer()
                                // With rememberMe set, the email, the mobile and data.access_token
                                // are kept in GlobalApp. If the data object is missing, deviceId
                                // becomes the text "null".
                                if (activity.rememberMe) {
                                    GlobalApp.sessionToken = activity.email
                                    GlobalApp.userId = activity.mobile
                                    val object1 = obj.optJSONObject("data")
                                    GlobalApp.deviceId = object1?.optString("access_token").toString()
                                }
                                // Set on every verified reply, whether or not rememberMe is on.
                                GlobalApp.requestInProgress =  true
                                // The booking screen is started inside the lambda given to
                                // showVerifyDialog, not directly here.
                                showVerifyDialog(activity, "Verification Success!", null, true){
                                    val intent = Intent(activity, MyBookingActivity::class.java)
                                    intent.putExtra("type", "villa_access")
                                    intent.putExtra("isGuest", true)
                                    val data  = obj.optJSONObject("data")
                                    // Falls back the same way as above: without data, this extra
                                    // is the string "null".
                                    intent.putExtra("guest_access_token", data?.optString("access_token").toString())
                                    activity.startActivity(intent)
                                }
                            } else {
                                // The same title and text are used for a rejected check, for
                                // unreadable JSON and for an "error" result, and the lambda passed
                                // is empty in each case.
                                showVerifyDialog(activity, "Verification Failed", "Unauthorized check-in details, please try again." , false){
                                }

                            }

                        } catch (error: JSONException) {
                            error.printStackTrace()

                            showVerifyDialog(activity, "Verification Failed", "Unauthorized check-in details, please try again." , false){
                            }

                        }

                    }
                }"error" -> {
                    showVerifyDialog(activity, "Verification Failed", "Unauthorized check-in details, please try again." , false){
                    }
            }
            }

        }
    }
}
