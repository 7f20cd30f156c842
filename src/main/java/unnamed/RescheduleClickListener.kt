/*
 * Handles taps for BookingDetailsFragment2 inside RescheduleActivity. Back (code 0) and the
 * date-change path (code 1) both pop the screen but set the activity's shouldParseDates to
 * opposite values. Code 1 then reopens the calendar when ableChangeDate holds. Code 2 opens a
 * booking summary for the fragment's bookingId.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import app.reschedule.booking.BookingDetailsFragment2
import app.reschedule.booking.BookingSummaryFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showCalendar
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity

/**
 * Handles taps for BookingDetailsFragment2. Codes outside 0..2 throw NullPointerException.
 */
class RescheduleClickListener(
    private val action: Int,
    private val owner: Any
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as BookingDetailsFragment2
                context.apply {
                    // The screen is popped first; the activity is then told to parse its booking
                    // dates again, with shouldParseDates set to true.
                    requireActivity().onBackPressed()
                    (activity as RescheduleActivity).shouldParseDates = true
                    (activity as RescheduleActivity).parseBookingDates()
                }
            }
            
            1 -> {
                val context = owner as BookingDetailsFragment2
                context.apply {
                    // Nothing happens when isDateChangeAllowed() is false. Otherwise
                    // shouldParseDates is set to false before the pop, the opposite of what code 0
                    // sets.
                    if (isDateChangeAllowed()) {
                        (activity as RescheduleActivity).shouldParseDates = false
                        requireActivity().onBackPressed()
                        // the fragment must still be attached to the reschedule screen here
                        val rescheduleActivity = activity as RescheduleActivity
                        if (ableChangeDate) {
                            (activity as RescheduleActivity).setupDefaultCalendar()
                            // The calendar is reset to its default and its scroll view is moved to
                            // the top before showCalendar displays it.
                            requireActivity().findViewById<NestedScrollView>(R.id.nested_scroll_calendar)
                                .scrollTo(0, 0)
                            showCalendar(requireActivity())
                        }
                    }
                }
            }
            
            2 -> {
                val context = owner as BookingDetailsFragment2
                context.bookingId.let {
                    // A bookingId of -1 counts as no booking, and the tap does nothing. For any
                    // other id, such as 42, the summary fragment gets 42 under BOOKING_ID_PARAM.
                    // It then replaces fl_reschedule and is added to the back stack, so back
                    // returns here.
                    if (it != -1) {
                        val bookingFragment = BookingSummaryFragment()
                        val bookingBundle = Bundle()
                        bookingBundle.putInt("BOOKING_ID_PARAM", it)
                        bookingFragment.arguments = bookingBundle
                        context.requireActivity().supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right
                            )
                            .replace(R.id.fl_reschedule, bookingFragment)
                            .addToBackStack(null)
                            .commit()
                    }
                }
            }
            
            else -> throw NullPointerException()
        }
    }
}
