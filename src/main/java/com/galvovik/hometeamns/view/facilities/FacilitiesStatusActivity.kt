/*
 * Polls a payment-status endpoint and shows the outcome: checkPaymentStatus picks the saver pass
 * or the facility endpoint from the action extra, putting the facilityID extra in the path. A
 * successful reply with is_success true goes to handleStatusResponse, which reads data.status and
 * switches the success, fail and pending images, texts and buttons. Pending results, refusals and
 * errors all go through scheduleStatusRefresh, which posts the next check five seconds later on
 * the main-thread handler. Polling ends only when the status is success, failed or a value the
 * when block does not handle.
 */
package com.galvovik.hometeamns.view.facilities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.ApiClient
import app.ui.MainActivity
import app.navigation.WebLinkClickListener
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import org.json.JSONException
import org.json.JSONObject
import unnamed.FacilitiesStatusClickListener

class FacilitiesStatusActivity : MainActivity() {

    /**
     * Bound to the main looper, so delayed checks and the view updates they trigger run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wait in milliseconds between two status checks.
     */
    private val pollDelayMillis = 5000L

    /**
     * Read in onCreate and read again on every poll to choose the endpoint.
     */
    private var action = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facilities_status)
        // String interpolation turns a missing extra into the text null, which is not saver_pass,
        // so such a screen polls the facility endpoint.
        action = "${intent.getStringExtra("action")}"
        findViewById<RelativeLayout>(R.id.rlt_home)
            .setOnClickListener(FacilitiesStatusClickListener(0, this))
        findViewById<Button>(R.id.btn_back_to_facilities)
            .setOnClickListener(FacilitiesStatusClickListener(1, this))

        // The first check runs at once. Every later one is posted by scheduleStatusRefresh.
        checkPaymentStatus()
    }

    /**
     * Both branches handle the callback the same way and differ only in the endpoint path. Every
     * path either renders a status or schedules another check, so the screen keeps polling until a
     * final status arrives.
     */
    private fun checkPaymentStatus() {
        if (action == "saver_pass") {
            ApiClient(view = this).get(
                null,
                "/payment/check_saverpass_paymentstatus/" + "${intent.getStringExtra("facilityID")}",
                false,
                false,
                false
            ) { result, response, errorMessage ->
                when (result) {
                    "success" -> {
                        // Any other result, a null body, a refusal or an unreadable reply leaves
                        // the status unknown, so it is checked again after the delay.
                        if (response != null) {
                            try {
                                val jsonObject = JSONObject(response)
                                // A missing is_success reads as false, so response_message is
                                // shown as an alert and the status is checked again later.
                                val isSuccess = jsonObject.optBoolean("is_success")
                                val responseMessage = jsonObject.optString("response_message")

                                if (isSuccess) {
                                    handleStatusResponse(this, jsonObject)
                                } else {
                                    showDismissableAlert(
                                        this,
                                        "",
                                        responseMessage
                                    )
                                    scheduleStatusRefresh()
                                }
                            } catch (e: JSONException) {
                                // Malformed JSON shows the generic error alert before the next
                                // poll.
                                e.printStackTrace()
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(
                                    this,
                                    "",
                                    errorMessage
                                )
                                scheduleStatusRefresh()
                            }
                        } else scheduleStatusRefresh()
                    }
                    else -> scheduleStatusRefresh()
                }
            }
        } else {
            // Used for any action other than saver_pass. The handling below mirrors the saver pass
            // branch.
            ApiClient(view = this).get(
                null,
                "/payment/check_facility_paymentstatus/" + "${intent.getStringExtra("facilityID")}",
                false,
                false,
                false
            ) { result, response, errorMessage ->
                when (result) {
                    "success" -> {
                        if (response != null) {
                            try {
                                val jsonObject = JSONObject(response)
                                val isSuccess = jsonObject.optBoolean("is_success")
                                val responseMessage = jsonObject.optString("response_message")

                                // Only here does polling depend on the reply's content.
                                // handleStatusResponse decides whether another check is needed.
                                if (isSuccess) {
                                    handleStatusResponse(this, jsonObject)
                                } else {
                                    showDismissableAlert(
                                        this,
                                        "",
                                        responseMessage
                                    )
                                    scheduleStatusRefresh()
                                }
                            } catch (e: JSONException) {
                                // As in the saver pass branch, malformed JSON shows the generic
                                // error message and the status is checked again.
                                e.printStackTrace()
                                val errorMessage = getString(R.string.general_api_error_message)
                                showDismissableAlert(
                                    this,
                                    "",
                                    errorMessage
                                )
                                scheduleStatusRefresh()
                            }
                        } else scheduleStatusRefresh()
                    }
                    else -> scheduleStatusRefresh()
                }
            }
        }
    }

    // Checks the payment status again after the poll delay
    private fun scheduleStatusRefresh() {
        // Clearing every pending callback, with a null token, before posting keeps at most one
        // delayed check queued. A second call replaces the earlier one instead of adding to it.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(
            {
                checkPaymentStatus()
            },
            pollDelayMillis
        )
    }

    companion object {
        /**
         * Lives in the companion, so it takes the activity explicitly and reaches views and the
         * private refresh through it. A reply without a data object is treated like an unknown
         * status and checked again.
         */
        fun handleStatusResponse(activity: FacilitiesStatusActivity, response: JSONObject) {
            val paymentStatusData = response.optJSONObject("data") ?: return activity.scheduleStatusRefresh()
            val statusTitle       = paymentStatusData.optString("status_title")
            val statusMessage     = paymentStatusData.optString("status_message")

            // A missing or non-numeric status falls back to -1, which triggers another check
            // instead of changing the screen.
            val status = paymentStatusData.optInt(
                "status",
                -1
            )
            if (status == -1) return activity.scheduleStatusRefresh()

            // 1: pending, 2: success, 3: failed
            when (status) {
                // Pending shows only the pending image and hides both the home area and the back
                // button, so the user stays on this screen. This is the only status that schedules
                // another check.
                1 -> {
                    activity.findViewById<ImageView>(R.id.img_success).setVisibility(View.GONE)
                    activity.findViewById<ImageView>(R.id.img_fail).setVisibility(View.GONE)
                    activity.findViewById<ImageView>(R.id.img_pending).setVisibility(View.VISIBLE)
                    activity.findViewById<RelativeLayout>(R.id.rlt_home).setVisibility(View.GONE)
                    activity.findViewById<TextView>(R.id.txt_title).setText(statusTitle)
                    activity.findViewById<TextView>(R.id.txt_confirmation_desc).setText(statusMessage)
                    activity.findViewById<Button>(R.id.btn_rate_experience).setVisibility(View.GONE)
                    activity.findViewById<Button>(R.id.btn_back_to_facilities).setVisibility(View.GONE)
                    activity.scheduleStatusRefresh()
                }

                // Success labels the rate button from data and opens feedback_button_link when
                // tapped. The home area is shown. No refresh is scheduled, so polling stops here.
                2 -> {
                    val feedbackButtonLink    = paymentStatusData.optString("feedback_button_link")
                    val feedbackButtonLabel = paymentStatusData.optString("feedback_button_label")
                    activity.findViewById<ImageView>(R.id.img_success).setVisibility(View.VISIBLE)
                    activity.findViewById<ImageView>(R.id.img_fail).setVisibility(View.GONE)
                    activity.findViewById<ImageView>(R.id.img_pending).setVisibility(View.GONE)
                    activity.findViewById<RelativeLayout>(R.id.rlt_home).setVisibility(View.VISIBLE)
                    activity.findViewById<TextView>(R.id.txt_title).setText(statusTitle)
                    activity.findViewById<TextView>(R.id.txt_confirmation_desc).setText(statusMessage)
                    activity.findViewById<Button>(R.id.btn_rate_experience).setVisibility(View.VISIBLE)
                    activity.findViewById<Button>(R.id.btn_rate_experience).setText(feedbackButtonLabel)
                    activity.findViewById<Button>(R.id.btn_rate_experience).setOnClickListener(
                        WebLinkClickListener(
                            activity, feedbackButtonLink
                        )
                    )
                    activity.findViewById<Button>(R.id.btn_back_to_facilities).setVisibility(View.GONE)
                }

                // Failure shows the fail image and the back-to-facilities button and hides home.
                // Polling stops. Any status other than 1, 2 or 3, such as 4, leaves the views
                // untouched and also stops polling.
                3 -> {
                    activity.findViewById<ImageView>(R.id.img_success).setVisibility(View.GONE)
                    activity.findViewById<ImageView>(R.id.img_fail).setVisibility(View.VISIBLE)
                    activity.findViewById<ImageView>(R.id.img_pending).setVisibility(View.GONE)
                    activity.findViewById<RelativeLayout>(R.id.rlt_home).setVisibility(View.GONE)
                    activity.findViewById<TextView>(R.id.txt_title).setText(statusTitle)
                    activity.findViewById<TextView>(R.id.txt_confirmation_desc).setText(statusMessage)
                    activity.findViewById<Button>(R.id.btn_rate_experience).setVisibility(View.GONE)
                    activity.findViewById<Button>(R.id.btn_back_to_facilities).setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Super is not called, so the default back handling never closes the activity. The screen is
     * left only through the click listeners set in onCreate.
     */
    override fun onBackPressed() {
        // Back press does nothing on this screen
    }
}
