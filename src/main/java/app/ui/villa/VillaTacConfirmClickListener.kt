/*
 * Turns a click into a booking confirmation request built from the terms fragment's current
 * values.
 */
package app.ui.villa

import android.view.View
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.PostConfirmBookingCallback
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment

/**
 * Posts the booking confirmation for the villa, dates and guest counts held by the terms fragment.
 * PostConfirmBookingCallback handles the reply.
 */
class VillaTacConfirmClickListener(private val fragment: VillaTACFragment) : View.OnClickListener {
    /**
     * Values are read at click time rather than when the listener is created, so changes made in
     * the fragment after setup are sent; each click posts a new request.
     */
    override fun onClick(view: View?) {
        ApiClient(fragment.activity).post(
            SharedPrefManager.getInstance(fragment.requireContext()).accessToken,
            "/villas/confirm_booking",
            true,
            hashMapOf(
                "villa_id" to fragment.villaId.toString(),
                "check_in" to fragment.villaStartDate.toString(),
                "check_out" to fragment.villaEndDate.toString(),
                "adult" to fragment.adultNo,
                "child" to fragment.childNo
            ).apply {
                // Only when SharedPrefManager reports no login are four more keys added, filled
                // from VillaActivity properties; logged-in users send the five booking fields
                // alone.
                if (!SharedPrefManager.getInstance(fragment.requireContext()).isLoggedIn) {
                    put("fullName", (fragment.activity as VillaActivity).selectedDate)
                    put("email", (fragment.activity as VillaActivity).checkOutDate)
                    put("mobile", (fragment.activity as VillaActivity).checkInDate)
                    put("appUserId", (fragment.activity as VillaActivity).requestCode)
                }
            },
            false,
            completionHandler = PostConfirmBookingCallback(fragment)
        )
    }
}
