/*
 * Handles clicks on the villa booking screen, with owner a VillaBookingFragment and view its
 * layout, used to find child views. Kinds 0 and 1 validate the booking and, if it is valid, open
 * the calendar and block back navigation on VillaActivity. Kind 2 stores a false isHintShow flag
 * and hides both hint views. Kinds 3 to 6 raise or lower the children and guest counts and show
 * the new value.
 */
package unnamed

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showCalendar
import com.galvovik.hometeamns.view.villa.VillaActivity
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment

class VillaBookingClickListener(val kind: Int, val owner: Any, val view: Any) : View.OnClickListener{

    override fun onClick(v: View?) {
        when(kind) {
            0,1 -> {
                owner as VillaBookingFragment
                // The calendar is set up before it is shown, and bookingBackBlocked is raised only
                // when validation passes, so an invalid booking leaves back navigation unchanged.
                if(owner.validateBooking()) {
                    VillaBookingFragment.setupDefaultCalendar(owner, view as View)
                    showCalendar(owner.requireActivity())
                    (owner.activity as VillaActivity).bookingBackBlocked = true
                }
            }
            2 -> {
                val editor =
                    (owner as VillaBookingFragment).requireContext().let { SharedPrefManager.getInstance(
                        it
                    ) }.bookingHintPrefs.edit()
                // The flag goes into the booking hint preferences, and the two hint views are
                // hidden on screen right away.
                editor.putBoolean("isHintShow", false)
                editor.apply()
                editor.commit()
                (view as View).findViewById<RelativeLayout>(R.id.rlt_facilities_booking_hint).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.rlt_booking_hint_text).visibility = View.GONE
            }
            3 -> {
                owner as VillaBookingFragment
                // Children and guests together may not exceed the maximum
                if(owner.childrenCount + owner.guestCount < owner.maxGuests) {
                    // Example: with maxGuests 4, one child and two guests, the sum 3 is below 4,
                    // so children become 2; with one child and three guests, the sum 4 blocks the
                    // increment.
                    owner.childrenCount++
                    (view as View).findViewById<TextView>(R.id.txt_children_num).text = owner.childrenCount.toString()
                }
            }
            4 -> {
                owner as VillaBookingFragment
                // Counts stop at zero, so a decrement never makes them negative.
                if (owner.childrenCount != 0) {
                    owner.childrenCount -= 1
                    (view as View).findViewById<TextView>(R.id.txt_children_num).text = owner.childrenCount.toString()
                }
            }
            5 -> {
                owner as VillaBookingFragment
                // Guests share the combined cap with children, so adding a guest is blocked
                // whenever the total already equals maxGuests.
                if(owner.childrenCount + owner.guestCount < owner.maxGuests) {
                    owner.guestCount++
                    (view as View).findViewById<TextView>(R.id.txt_guest_num).text = owner.guestCount.toString()
                }
            }
            6 -> {
                owner as VillaBookingFragment
                // Same floor as for children: at zero guests the click changes nothing.
                if (owner.guestCount != 0) {
                    owner.guestCount -= 1
                    (view as View).findViewById<TextView>(R.id.txt_guest_num).text = owner.guestCount.toString()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
