/*
 * Updates the OTP expiry countdown on FamilyVerifyOTPFragment, re-posting itself on the fragment's
 * handler every second. Each run writes the current local time into expiryTimeRef, which it shares
 * with whoever created the task, and measures how far startCalendar's time and endCalendar's time
 * are from it. While startCalendar's time is still ahead it shows the remaining mm:ss. Once that
 * time passes, it cancels the resend timer, shows the expired text, enables resend and stops
 * rescheduling. Resend is also enabled once endCalendar's time has passed and no resend was
 * requested, while the countdown keeps running.
 */
package app.family.member

import android.view.View
import android.widget.TextView
import app.util.formatIso
import app.util.formatIsoLocal
import app.util.parseIsoDate
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.profile.family.fragment.FamilyVerifyOTPFragment
import java.time.LocalDateTime
import java.util.Calendar
import kotlin.jvm.internal.Ref

class OtpCountdownTask(
    private val fragment: FamilyVerifyOTPFragment,
    private val expiryTimeRef: Ref.ObjectRef<String>,
    private val startCalendar: Calendar,
    private val endCalendar: Calendar,
    private val rootView: View,
) : Runnable {

    override fun run() {
        val currentTime = formatIsoLocal(
            LocalDateTime.now()
        )
        // The shared ref is overwritten on each tick, so it always holds the time of the latest
        // tick.
        expiryTimeRef.element = currentTime

        val startDate = parseIsoDate(
            formatIso(startCalendar.time)
        )

        val expiryDate = parseIsoDate(
            expiryTimeRef.element!!
        )

        val endDate = parseIsoDate(
            formatIso(endCalendar.time)
        )

        // Both differences are in milliseconds measured from now; a positive diffExpiry means
        // startCalendar's time has not arrived yet.
        val diffExpiry = startDate.time - expiryDate.time
        val diffEnd = endDate.time - expiryDate.time

        if (diffExpiry > 0) {
            // For 125400 ms: 125 s, minutes 2, seconds 5, which is shown as " 02:05"; minutes wrap
            // at 60, so 3700 s shows " 01:40".
            val seconds = diffExpiry / 1000
            val minutes = seconds / 60 % 60
            val remainingSeconds = seconds % 60

            val minText = minutes.toString()
            val secText = remainingSeconds.toString()

            val formattedMin =
                if (minText.length == 1) "0$minText" else minText

            val formattedSec =
                if (secText.length == 1) "0$secText" else secText

            rootView
                .findViewById<TextView>(R.id.txt_code_expiry)
                .text = fragment.getString(R.string.code_expiry)

            rootView
                .findViewById<TextView>(R.id.txt_otp)
                .text = " $formattedMin:$formattedSec"

        } else {
            // Returning without posting again ends the countdown loop.
            fragment.cancelResendTimer()

            rootView
                .findViewById<TextView>(R.id.txt_code_expiry)
                .text = fragment.getString(R.string.otp_expired)

            rootView
                .findViewById<TextView>(R.id.txt_otp)
                .text = ""

            FamilyVerifyOTPFragment.enableResend(fragment, rootView)
            return
        }

        // This check repeats on every tick after endCalendar's time, so enableResend can run many
        // times until the countdown expires or resendRequested is set.
        if (diffEnd <= 0 && !fragment.resendRequested) {
            FamilyVerifyOTPFragment.enableResend(fragment, rootView)
        }

        // Refresh the countdown every second
        fragment.handler.postDelayed(this, 1000)

    }
}
