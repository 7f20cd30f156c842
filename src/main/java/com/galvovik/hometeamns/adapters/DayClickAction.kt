package com.galvovik.hometeamns.adapters

import app.ui.adapters.CalendarMonthAdapter as CalendarMonthDayAdapter
import com.galvovik.hometeamns.models.DateData

/**
 * Passes the full date of a clicked day to the adapter's listener, if one is set.
 */
class DayClickAction(private var calendarMonthAdapter: CalendarMonthDayAdapter) : (DateData)->Unit {
    override fun invoke(data: DateData) {
        // Does nothing when no listener is set; the listener gets only fullDate.
        calendarMonthAdapter.listener?.invoke(data.fullDate)
    }
}
