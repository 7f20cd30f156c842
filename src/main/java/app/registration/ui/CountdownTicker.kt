/*
 * Each run stamps the current local time into the shared expiryRef, measures how long remains
 * until startCalendar and until endCalendar, and updates the expiry texts in view. While time
 * remains it shows mm:ss and posts itself again on the fragment's handler. When none is left it
 * cancels the resend timer, shows the expired message, enables resend and ends the cycle.
 */
package app.registration.ui

import android.view.View
import android.widget.TextView
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.parseIsoDate
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.fragment.VerifyPayFragment
import java.time.LocalDateTime
import java.util.Calendar
import kotlin.jvm.internal.Ref

/***
 * Updates the OTP expiry countdown once per second
 */
class CountdownTicker(
        private val fragment: VerifyPayFragment,
        private val expiryRef: Ref.ObjectRef<String>,
        private val startCalendar: Calendar,
        private val endCalendar: Calendar,
        private val view: View) : Runnable {
        override fun run() {
            val current = LocalDateTime.now()
            expiryRef.element = current.formatIsoLocal()
            val currentMin = startCalendar.time.formatIso().parseIsoDate()
            val otpExpiryMin = expiryRef.element.parseIsoDate()
            val target = endCalendar.time.formatIso().parseIsoDate()

            // Positive while startCalendar is still ahead of now; 90 000 ms gives 90 s, shown as
            // 01:30.
            val diffMinsMillis = currentMin.time - otpExpiryMin.time
            val diffOtpExpiryMillis = target.time - otpExpiryMin.time

            if (diffMinsMillis > 0) {
                val diffSeconds: Long = diffMinsMillis / 1000
                // Whole hours are dropped by % 60, so 3 700 s shows as 01:40.
                val minutes = (diffSeconds / 60) % 60
                val seconds = diffSeconds % 60
                val minutesFormatted: String =
                    if (minutes.toString().length == 1) "0$minutes" else minutes.toString()
                val secondsFormatted: String =
                    if (seconds.toString().length == 1) "0$seconds" else seconds.toString()
                view.findViewById<TextView>(R.id.txt_code_expiry).text = fragment.getString(R.string.code_expiry)
                view.findViewById<TextView>(R.id.txt_otp).text = " $minutesFormatted:$secondsFormatted"
            } else {
                // Returning here skips postDelayed, so no further tick is scheduled.
                fragment.cancelResendTimer()
                view.findViewById<TextView>(R.id.txt_code_expiry).text = fragment.getString(R.string.otp_expired)
                view.findViewById<TextView>(R.id.txt_otp).text = ""
                fragment.enableResend(view)
                return
            }

            // Resend can open once endCalendar has passed, even while the countdown still runs.
            if (diffOtpExpiryMillis <= 0) {
                if (!fragment.resendEnabled) {
                    fragment.enableResend(view)
                }
            }
            // The ticker reschedules itself every 1000 ms until expiry.
            fragment.handler.postDelayed(this, 1000)
        }
    }
