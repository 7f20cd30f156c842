/*
 * Handles the previous/next month buttons of a CalendarGrid by shifting a month offset counted
 * from today, then redrawing the labels and the grid. Both kinds turn the offset into three
 * Calendar values, each counted from the current date: the shown month with its day set to 1, the
 * month before it and the month after it. Kind 1 never lowers the offset below 0 and hides the
 * previous button when the offset reaches 0. Kind 0 hides the next button once the shown month's
 * label equals currentMonth, so together they keep navigation between today's month and that
 * month.
 */
package unnamed

import android.view.View
import app.biometric.CalendarGrid
import app.util.formatMonthAbbrev
import app.util.formatMonthYear
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

// kind 0 moves the calendar one month forward, kind 1 one month back
class CalendarMonthClickListener(
    val kind: Int,
    val calendar: CalendarGrid,
    val offset: Ref.IntRef,
    val currentMonth: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The offset lives in a Ref.IntRef, so each click's change persists and is seen by
                // any other holder of the same ref. It is raised before any date is computed, so
                // all three dates use the new value.
                offset.element += 1
                var calendar1 = Calendar.getInstance()
                calendar1.time = Date()
                calendar1.add(Calendar.MONTH, offset.element)
                // Only the shown month is pinned to day 1. The neighbours keep today's day, which
                // is enough because only their month abbreviation is displayed, and Calendar.add
                // clamps a day such as the 31st to the end of a shorter month.
                calendar1.set(Calendar.DAY_OF_MONTH, 1)
                var calendar2 = Calendar.getInstance()
                calendar2.time =
                    Date()
                calendar2.add(
                    Calendar.MONTH,
                    offset.element - 1
                )
                var calendar3 = Calendar.getInstance()
                calendar3.time =
                    Date()
                calendar3.add(
                    Calendar.MONTH,
                    offset.element + 1
                )

                calendar.imgCalendarPrev.visibility = View.VISIBLE
                calendar.rltCalendarPrev.isEnabled = true


                try {
                    val mMonth = formatMonthYear(calendar1.time)
                    calendar.txtCurrentMonth.text = mMonth
                    // Example: from offset 0, one click sets offset 1, so the centre label becomes
                    // next month's; if that text equals currentMonth, the next button is hidden
                    // and disabled.
                    if (mMonth == currentMonth) {
                        calendar.imgCalendarNext.visibility = View.GONE
                        calendar.rltCalendarNext.isEnabled = false

                    }
                    calendar.txtPrevMonth.text = formatMonthAbbrev(calendar2.time)
                    calendar.txtNextMonth.text = formatMonthAbbrev(calendar3.time)

                    calendar.buildCalendar(calendar1.time, offset.element)
                } catch (e: ParseException) {
                    // The offset was already changed before this block, so it stays changed when a
                    // ParseException is printed here.
                    e.printStackTrace()
                }
            }
            // When the offset is already 0 the click does nothing, which keeps the offset
            // non-negative.
            1 -> if (offset.element != 0) {
                offset.element -= 1
                var calendar1 = Calendar.getInstance()
                calendar1.time = Date()
                calendar1.add(Calendar.MONTH, offset.element)
                calendar1.set(Calendar.DAY_OF_MONTH, 1)
                var calendar2 = Calendar.getInstance()
                calendar2.time =
                    Date()
                calendar2.add(
                    Calendar.MONTH,
                    offset.element - 1
                )
                var calendar3 = Calendar.getInstance()
                calendar3.time =
                    Date()
                calendar3.add(
                    Calendar.MONTH,
                    offset.element + 1
                )

                calendar.imgCalendarNext.visibility = View.VISIBLE
                calendar.rltCalendarNext.isEnabled = true


                // Offset 0 means today's month is shown again, so the previous button is hidden
                // and disabled.
                if (offset.element == 0) {
                    calendar.imgCalendarPrev.visibility = View.GONE
                    calendar.rltCalendarPrev.isEnabled = false

                }

                try {
                    calendar.txtCurrentMonth.text = formatMonthYear(calendar1.time)
                    calendar.txtPrevMonth.text = formatMonthAbbrev(calendar2.time)
                    calendar.txtNextMonth.text = formatMonthAbbrev(calendar3.time)
                    calendar.buildCalendar(calendar1.time, offset.element)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            else -> {
                // Only kinds 0 and 1 are handled; any other value throws on the first click.
                throw NullPointerException()
            }
        }
    }

}
