/*
 * Runs the six-digit OTP entry screen. onCreate reads the contact details and flags from the
 * launching intent, links the six digit fields to each other and starts a countdown that ticks
 * once a second on the main-thread handler. startTimer and stopTimer share timerRunnable, so a
 * restart first cancels the pending tick, and onDestroy cancels it for good. The countdown sets
 * canResend through enableResend, and the request callbacks in this package set it back to false.
 * Those callbacks also read email, mobile and rememberMe, and they write otpId.
 */
package com.galvovik.hometeamns.view

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.biometric.OtpAdvanceWatcher
import app.biometric.OtpBackspaceListener
import app.ui.MainActivity
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.parseIsoDate
import com.google.firebase.messaging.FirebaseMessaging
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import java.time.LocalDateTime
import java.util.Calendar
import unnamed.OtpActionClickListener

class NewOTPActivity : MainActivity() {

    /**
     * Kept so that stopTimer can remove the exact pending tick from mainHandler. It is null until
     * startTimer first runs.
     */
    var timerRunnable: Runnable? = null
    var email: String = ""
    var mobile: String = ""
    var rememberMe: Boolean = false
    var otpId: Int = 0
    var module: String = ""
    /**
     * Becomes true through enableResend once the resend delay or the expiry has passed. The
     * countdown calls enableResend only while this is false.
     */
    var canResend = false

    /**
     * Minutes from the startTimer call until the code expires. Both the countdown display and the
     * expired message are measured against this.
     */
    val otpExpiryMinutes = 5
    /**
     * Minutes from the startTimer call until resend is enabled. It is smaller than
     * otpExpiryMinutes, so resend turns on while the code is still valid.
     */
    val resendDelayMinutes = 2


    /**
     * Bound to the main looper, so every tick runs on the UI thread and can touch views directly.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_otp)
        // A missing extra gives a null String, and its toString() is the text "null". These fields
        // then hold "null" rather than being empty.
        mobile = (intent.getStringExtra("mobile") as String?).toString()
        email = (intent.getStringExtra("email") as String?).toString()
        rememberMe = intent.getBooleanExtra("isRemember", false)
        module = (intent.getStringExtra("module") as String?).toString()
        // The "+65" prefix is fixed here, and mobile is shown exactly as it was passed in.
        findViewById<TextView>(R.id.txt_new_otp_phone).text =
            "We have sent the code to +65 $mobile"

        val txtResend = findViewById<TextView>(R.id.txt_resend)

        // The bitwise or adds the underline to the existing paint flags and keeps the other flags
        // set.
        txtResend.paintFlags = txtResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The back, resend and next controls share one listener class, told apart by the integer
        // passed along with this activity.
        findViewById<RelativeLayout>(R.id.rlt_back_parent).setOnClickListener(OtpActionClickListener(0, this))
        findViewById<RelativeLayout>(R.id.rlt_new_otp_resend).setOnClickListener(OtpActionClickListener(1, this))
        findViewById<Button>(R.id.btn_new_otp_next).setOnClickListener(OtpActionClickListener(2, this))


        val first = findViewById<CustomTextField>(R.id.ed_new_otp_1).getEdText()
        val second = findViewById<CustomTextField>(R.id.ed_new_otp_2).getEdText()
        val third = findViewById<CustomTextField>(R.id.ed_new_otp_3).getEdText()
        val fourth = findViewById<CustomTextField>(R.id.ed_new_otp_4).getEdText()
        val fifth = findViewById<CustomTextField>(R.id.ed_new_otp_5).getEdText()
        val sixth = findViewById<CustomTextField>(R.id.ed_new_otp_6).getEdText()
        // Listeners are attached only when all six inner fields exist. If any getEdText returns
        // null, no field gets a watcher or a key listener.
        if (first != null && second != null && third != null && fourth != null && fifth != null && sixth != null) {

            // Each watcher receives the next button, the field it watches and then all six fields
            // in order, so one class serves every position.
            first.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    first,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            second.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    second,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            third.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    third,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            fourth.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    fourth,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            fifth.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    fifth,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            sixth.addTextChangedListener(
                OtpAdvanceWatcher(
                    findViewById(R.id.btn_new_otp_next),
                    sixth,
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth
                )
            )

            // Each field's key listener is given the field before it. The first field has none, so
            // null is passed.
            first.setOnKeyListener(OtpBackspaceListener(first, null))
            second.setOnKeyListener(OtpBackspaceListener(second, first))
            third.setOnKeyListener(OtpBackspaceListener(third, second))
            fourth.setOnKeyListener(OtpBackspaceListener(fourth, third))
            fifth.setOnKeyListener(OtpBackspaceListener(fifth, fourth))
            sixth.setOnKeyListener(OtpBackspaceListener(sixth, fifth))

        }

        // The first tick runs one second later, so canResend is already false from the next line
        // before any tick can call enableResend.
        startTimer()
        canResend = false

        // Defaults to 0 when the intent has no otp_id. The request callbacks overwrite it after a
        // new code is issued.
        otpId = intent.getIntExtra("otp_id", 0)

    }


    // Counts down to the OTP expiry every second and enables resend once the resend delay has passed.
    @SuppressLint("SetTextI18n")
    fun startTimer() {
        // Grey shows resend as unavailable until enableResend recolours the label.
        findViewById<TextView>(R.id.txt_resend).setTextColor(
            getColor(R.color.colorLightGrey)
        )
        // Cancels any tick left from an earlier call, so restarting never runs two countdowns at
        // once.
        stopTimer()

        var finalTime = ""
        // Both deadlines come from the same parsed start time: cal1 is the start plus
        // otpExpiryMinutes and cal2 is the start plus resendDelayMinutes.
        finalTime = formatIsoLocal(LocalDateTime.now())
        var cal1 = Calendar.getInstance()
        cal1.setTimeInMillis(parseIsoDate(finalTime).time)
        cal1.add(Calendar.MINUTE, otpExpiryMinutes)
        var cal2 = Calendar.getInstance()
        cal2.setTimeInMillis(parseIsoDate(finalTime).time)
        cal2.add(Calendar.MINUTE, resendDelayMinutes)

        timerRunnable = object : Runnable {
            override fun run() {
                finalTime = formatIsoLocal(LocalDateTime.now())
                val endDate = parseIsoDate(formatIso(cal1.time))
                val startDate = parseIsoDate(finalTime)
                val endDateNew = parseIsoDate(formatIso(cal2.time))

                // millis is the time left until expiry and millisNew the time left until the
                // resend point. Both are recomputed from the current clock on every tick, so the
                // display stays correct even when a tick runs late.
                val millis = endDate.time - startDate.time
                val millisNew = endDateNew.time - startDate.time
                if (millis > 0) {
                    // Example: with 205000 ms left, seconds = 205 % 60 = 25, minutes = 3 and hours
                    // = 0, which the padding below turns into " 00:03:25".
                    val seconds = (millis / 1000) % 60
                    val minutes = (millis / (1000 * 60)) % 60
                    val hours = (millis / (1000 * 60 * 60)) % 60

                    val timeHours = hours.toString()
                    var hour = ""
                    // A single-digit part gets a leading zero, so each part is two characters
                    // wide.
                    hour = if (timeHours.length == 1) "0$hours"
                    else {
                        hours.toString()
                    }
                    val timeMinutes = minutes.toString()
                    var minute = ""
                    minute = if (timeMinutes.length == 1) "0$minutes"
                    else {
                        minutes.toString()
                    }
                    val timeSeconds = seconds.toString()
                    var sec = ""
                    sec = if (timeSeconds.length == 1) "0$seconds"
                    else {
                        seconds.toString()
                    }
                    findViewById<TextView>(R.id.txt_expires_in).text =
                        getString(R.string.code_expiry)
                    findViewById<TextView>(R.id.txt_otp_expiry_time).text =
                        " " + hour + ":" + minute + ":" + sec
                } else {
                    // At or after expiry the loop ends here. The pending tick is removed, the
                    // return skips the repost below, and resend is enabled whether or not it
                    // already was.
                    stopTimer()
                    findViewById<TextView>(R.id.txt_expires_in).text =
                        getString(R.string.otp_expired)
                    findViewById<TextView>(R.id.txt_otp_expiry_time).text = ""
                    enableResend(this@NewOTPActivity)
                    return
                }

                // Resend opens at cal2 while the countdown keeps running. The canResend check
                // stops enableResend from running again on every later tick.
                if (millisNew <= 0) {
                    if (!canResend) enableResend(this@NewOTPActivity)
                }

                // The runnable reposts itself, and this is what makes the countdown repeat about
                // once a second.
                mainHandler.postDelayed(this, 1000)
            }

        }
        mainHandler.postDelayed(timerRunnable!!, 1000)
    }

    /**
     * Does nothing while timerRunnable is null. Otherwise it removes the pending post, which ends
     * the loop because each tick is scheduled only by the one before it.
     */
    fun stopTimer() {
        timerRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()
        // Turns on Firebase Messaging auto-initialization each time the screen comes to the front.
        var fcm = FirebaseMessaging.getInstance()
        fcm.isAutoInitEnabled = true

    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the self-reposting runnable would keep running on the main looper after
        // the activity is gone.
        stopTimer()
    }

    companion object {
        /**
         * Reverses the grey set at the start of startTimer: it marks resend as available and
         * switches the label to the primary colour.
         */
        fun enableResend(activity: NewOTPActivity) {
            activity.canResend = true
            val txtResend = activity.findViewById<TextView>(R.id.txt_resend)
            txtResend.setTextColor(
                activity.getColor(R.color.colorPrimary)
            )
        }
    }
}
