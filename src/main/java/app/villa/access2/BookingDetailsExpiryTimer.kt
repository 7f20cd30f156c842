/*
 * Counts down without doing anything on each tick. When the time runs out it stops the fragment's
 * timers and handlers, shows a zeroed booking expiry time, and asks the fragment for a new villa
 * door QR code.
 */
package app.villa.access2

import android.os.CountDownTimer
import android.widget.TextView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment
import kotlin.jvm.internal.Ref

class BookingDetailsExpiryTimer(private val fragment: VillaAccessFragment, ref: Ref.LongRef, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        fragment.cancelTimers()
        fragment.cancelHandlers()
        fragment.view?.findViewById<TextView>(R.id.txt_booking_details_expiry_time)?.text = " 00:00:00"

        fragment.requestVillaDoorQrCode()
    }
}
