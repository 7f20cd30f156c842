/*
 * Runs the one-time-code step of password reset: six single-digit fields are joined into one code
 * and sent to /otp/verify with the otp_id passed in by the previous screen. A good reply opens
 * ChangePasswordActivity with the code, the otp_id and the masked number. A main-thread Handler
 * ticks once a second to show the minutes and seconds left of a five-minute window. After two
 * minutes, or at expiry, the tick sets otpExpired and recolours the resend link. That link then
 * asks /otp/request for a new code, swaps in the new otp_id and restarts the countdown, and
 * cancelCountdown runs before leaving or restarting so no stale tick keeps posting.
 */
package com.galvovik.hometeamns.view.resetpassword

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.biometric.OtpBackspaceGuardListener
import app.biometric.OtpEnableWatcher
import app.network.ApiClient
import app.ui.MainActivity
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.logScreenView
import app.util.parseIsoDate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import kotlinx.android.synthetic.main.activity_enter_password_otp.*
import org.json.JSONException
import org.json.JSONObject
import java.time.LocalDateTime
import java.util.Calendar

class EnterPasswordOTPActivity : MainActivity() {
    /**
     * Shown masked in the subtitle and forwarded to the next screen; neither network call on this
     * screen sends it.
     */
    private var mobileNumber = ""
    /**
     * Bound to the main looper so each tick runs on the UI thread and may update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The tick currently scheduled on handler, kept so cancelCountdown can remove exactly that
     * Runnable.
     */
    private var countdownTask: Runnable? = null
    /**
     * Despite its name, turns true once resending is allowed, after resendDelayMinutes and well
     * before the code runs out; it gates the resend link and is cleared after a successful resend.
     */
    private var otpExpired = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private val expiryMinutes = 5      // Time to enter OTP
    private val resendDelayMinutes = 2 // Time after which user can request resend

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_password_otp)
        firebaseAnalytics = Firebase.analytics

        // Wrapping the extra in a string template turns a missing extra into the text "null".
        mobileNumber = "${intent.getStringExtra("mobileNumber")}"
        // A var because the resend callback replaces it; the verify click reads whatever it holds
        // at click time, so a resent code is checked under its new otp_id.
        var otpID = "${intent.getStringExtra("otpID")}"
        // The number as typed on the reset screen; mobileNumber holds only its masked form.
        val typedMobileNumber = "${intent.getStringExtra("mobile_number")}"

        val txtSubTitle: TextView = findViewById(R.id.txt_sub_title)
        txtSubTitle.text = "Please check your mobile number $mobileNumber continue to reset your password"

        val txtResendButton: TextView = findViewById(R.id.txt_resend_code)
        // Adds the underline flag to the existing paint flags so other flags stay set.
        txtResendButton.setPaintFlags(txtResendButton.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)


        findViewById<Button>(R.id.btn_enter_otp_cancel).setOnClickListener {
            // Stops the tick before leaving so it cannot fire against this screen's views.
            cancelCountdown()
            appExitHelper.exit()
        }

        findViewById<Button>(R.id.btn_enter_otp_next).setOnClickListener {
            // Joins the six fields in order, so digits 1 to 6 give a string like "123456"; an
            // empty field would shorten it, which the check below catches.
            val strOtp = findViewById<EditText>(R.id.ed_enterPw_otp_1).text.toString() +
                    findViewById<EditText>(R.id.ed_enterPw_otp_2).text.toString() +
                    findViewById<EditText>(R.id.ed_enterPw_otp_3).text.toString() +
                    findViewById<EditText>(R.id.ed_enterPw_otp_4).text.toString() +
                    findViewById<EditText>(R.id.ed_enterPw_otp_5).text.toString() +
                    findViewById<EditText>(R.id.ed_enterPw_otp_6).text.toString()

            // Set when any field is empty; the request is sent only while it stays false.
            var chk8 = false
            val fieldVal = findViewById<EditText>(R.id.ed_enterPw_otp_1).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.ed_enterPw_otp_2).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.ed_enterPw_otp_3).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.ed_enterPw_otp_4).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.ed_enterPw_otp_5).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.ed_enterPw_otp_6).text.isNotEmpty()

            if (!fieldVal) {
                showShortToast(this, "Please Enter Your Verify OTP")
                chk8 = true
            }

            if (!chk8) {
                ApiClient(this).post(null,
                    "/otp/verify",
                    true,
                    hashMapOf(
                        "otp_id" to otpID,
                        "otp" to strOtp,
                        "request_type_id" to "4"),
                    false) { result, response, _ ->
                        if (result == "success" && response != null) {
                            try {
                                val rObj = JSONObject(response)

                                // optBoolean yields false when is_success is missing, so such a
                                // reply is treated as a failure and its response_message is shown.
                                val isSuccess: Boolean = rObj.optBoolean("is_success")
                                val responseMessage = rObj.optString("response_message")
                                if (isSuccess) {
                                    // Stopped before navigating so the timer does not keep ticking
                                    // behind the change-password screen.
                                    cancelCountdown()
                                    val intent = Intent(this, ChangePasswordActivity::class.java)
                                    intent.putExtra("otp", strOtp)
                                    intent.putExtra("otpID", otpID)
                                    intent.putExtra("mobileNumber", mobileNumber)
                                    startActivity(intent)
                                } else {
                                    // The countdown keeps running here, so the user can retry
                                    // within the same window and otp_id.
                                    showDismissableAlert(this@EnterPasswordOTPActivity, "", responseMessage)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                // Reached when the reply body is not valid JSON.
                                showDismissableAlert(this@EnterPasswordOTPActivity, "", getString(R.string.general_api_error_message))
                            }
                        }
                    }
            }
        }

        txtResendButton.setOnClickListener {
            // Clicks before otpExpired is set do nothing, which is why startCountdown greys the
            // link and markOtpExpired restores its colour.
            if (otpExpired) {
                ApiClient(this).post(null,
                    "/otp/request",
                    true,
                    hashMapOf(
                        "country_code" to "65",
                        "mobile_number" to typedMobileNumber,
                        "request_type_id" to "4"),
                    false) { result, response, _ ->
                        if (result == "success") {
                            // The resent code is checked under the otp_id of this reply.
                            try {
                                // A null reply becomes "{}", leaving otpID unchanged; a data
                                // object without otp_id also keeps the old value through
                                // optString's default.
                                JSONObject(response ?: "{}").optJSONObject("data")?.let { otpID = it.optString("otp_id", otpID) }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // Runs even if parsing failed, restarting both windows from now;
                            // startCountdown cancels the old tick first so only one Runnable is
                            // ever posted.
                            startCountdown()
                            // Cleared after the restart so the link stays inactive until the new
                            // resend window passes.
                            otpExpired = false
                        }
                    }
            }
        }
        // The first tick fires after one second, so the remaining-time text stays unset until
        // then.
        startCountdown()


        //disabled button while less than 6 otp digit entered
        //1st
        ed_enterPw_otp_1.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_1, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //2nd
        ed_enterPw_otp_2.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_2, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //3rd
        ed_enterPw_otp_3.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_3, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //4th
        ed_enterPw_otp_4.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_4, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //5th
        ed_enterPw_otp_5.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_5, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //6th
        ed_enterPw_otp_6.addTextChangedListener(OtpEnableWatcher(btn_enter_otp_next, ed_enterPw_otp_6, ed_enterPw_otp_1, ed_enterPw_otp_2, ed_enterPw_otp_3, ed_enterPw_otp_4, ed_enterPw_otp_5, ed_enterPw_otp_6))
        //NOTE: OtpEnableWatcher(button_enable, current_focus, enable_1st, enable_2nd, enable_3rd, enable_4th, enable_5th, enable_6th)

        //able to auto focus previous edittext if focus on any edittext and pressed delete button on soft keyboard.
        //1st EditText (have no previous, so no need to set it in argument)
        ed_enterPw_otp_1.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_1, null))
        //2nd EditText
        ed_enterPw_otp_2.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_2, ed_enterPw_otp_1))
        //3rd EditText
        ed_enterPw_otp_3.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_3, ed_enterPw_otp_2))
        //4th EditText
        ed_enterPw_otp_4.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_4, ed_enterPw_otp_3))
        //5th EditText
        ed_enterPw_otp_5.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_5, ed_enterPw_otp_4))
        //6th EditText
        ed_enterPw_otp_6.setOnKeyListener(OtpBackspaceGuardListener(ed_enterPw_otp_6, ed_enterPw_otp_5))

    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown() {
        // Greys the resend link to show it is inactive until markOtpExpired recolours it.
        findViewById<TextView>(R.id.txt_resend_code).setTextColor(ContextCompat.getColor(this, R.color.colorLightGrey))
        // Removes any earlier tick so a restart never leaves two Runnables posting in parallel.
        cancelCountdown()

        val now = LocalDateTime.now()
        var currentDate = formatIsoLocal(now)

        // Both deadlines are fixed once from the start time; each tick recomputes only the current
        // time.
        val expiryDate = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(currentDate).time
            add(Calendar.MINUTE, expiryMinutes)
        }

        val resendDate = Calendar.getInstance().apply {
            timeInMillis = parseIsoDate(currentDate).time
            add(Calendar.MINUTE, resendDelayMinutes)
        }

        countdownTask = object : Runnable {
            override fun run() {
                currentDate = formatIsoLocal(LocalDateTime.now())

                val expiryTime = parseIsoDate(formatIso(expiryDate.time)).time
                val nowTime = parseIsoDate(currentDate).time
                val resendTime = parseIsoDate(formatIso(resendDate.time)).time
                // Positive differences mean the deadline is still ahead, in milliseconds.
                val expiryDiff = expiryTime - nowTime
                val resendDiff = resendTime - nowTime

                if (expiryDiff > 0) {
                    // OTP is still valid, update countdown
                    val seconds = expiryDiff / 1000
                    // Example: expiryDiff 299500 gives seconds 299, minutes 4 and remainingSeconds
                    // 59, shown as " 04:59" after the zero-padding below.
                    val minutes = (seconds / 60) % 60
                    val remainingSeconds = seconds % 60
                    // Pads single-digit values with a leading zero.
                    val formattedMin = if (minutes.toString().length == 1) "0$minutes" else minutes.toString()
                    val formattedSec = if (remainingSeconds.toString().length == 1) "0$remainingSeconds" else remainingSeconds.toString()

                    findViewById<TextView>(R.id.txt_code_expiry).text = getString(R.string.code_expiry)
                    findViewById<TextView>(R.id.txt_otp).text = " $formattedMin:$formattedSec"
                } else {
                    // OTP expired
                    cancelCountdown()
                    findViewById<TextView>(R.id.txt_code_expiry).text = getString(R.string.otp_expired)
                    findViewById<TextView>(R.id.txt_otp).text = ""
                    // Sets the flag so the resend link works even if the two-minute mark had not
                    // triggered it yet; the return skips the repost, so the tick stops.
                    markOtpExpired()
                    return
                }

                // Check if resend should be enabled
                if (resendDiff <= 0 && !otpExpired) {
                    // With the defaults this fires on the first tick after two minutes; the
                    // otpExpired check keeps it from recolouring on every later tick.
                    markOtpExpired()
                }

                // Reposts itself, so the loop lasts until expiry or cancelCountdown.
                handler.postDelayed(this, 1000)
            }
        }.apply {
            handler.postDelayed(this, 1000)
        }
    }

    private fun markOtpExpired() {
        otpExpired = true
        findViewById<TextView>(R.id.txt_resend_code).setTextColor(getColor(R.color.colorPrimary))
    }

    private fun cancelCountdown() {
        countdownTask?.let {
            // Does nothing when no tick has been scheduled yet.
            handler.removeCallbacks(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ensures a pending tick is not left on the main looper after the screen is destroyed.
        cancelCountdown()
    }

    override fun onResume() {
        super.onResume()
        // Logs on every resume, so returning to this screen counts as another view.
        logScreenView(firebaseAnalytics, "reset_password_verify_otp")
    }
}
