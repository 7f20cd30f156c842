/*
 * Renders a scrollable, month-by-month date-range picker inside a RelativeLayout: a fixed
 * Monday-first weekday header sits above a vertical list of months, each built as a 41-cell grid
 * of DateData. setupMonthDayLayout fills calendarMonths and installs a CalendarMonthAdapter. The
 * adapter's tap listener drives a two-tap selection held in tempStartDate and tempEndDate, then
 * recomputes the isSelected and isDisable flags of cells before asking the adapter to redraw. With
 * advanceBooking at -1 the list starts at ten months and grows three at a time as the user scrolls
 * to its end. Any other value builds a fixed set of months ending at the booking limit and caps a
 * range at rangeDays days. Once both ends are chosen they are copied into startDate and endDate
 * and onCloseListener is notified.
 */
package com.galvovik.hometeamns.utility

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.CalendarMonthAdapter
import app.ui.adapters.WeekAdapter
import app.util.formatDateSlash
import app.util.parseDateSlash
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CalendarData
import com.galvovik.hometeamns.models.DateData
import unnamed.CalendarClickListener
import java.time.LocalDate
import java.time.Year
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Only the (Context, AttributeSet?) constructor exists. The init block runs setupMonthDayLayout
 * with -1, so a new view starts in open-ended mode until a caller rebuilds it with a day count.
 */
class CustomScrollCalendar(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {

    /**
     * Stores the callback that the tap listener fires after a full range is chosen; with null
     * nothing is notified, since the call is made with ?.
     */
    fun setOnCloseEventListener(onCloseListener: OnCloseListener?) {
        this.onCloseListener = onCloseListener
    }
    /**
     * Receives this calendar view as its argument, after startDate and endDate have been set.
     */
    interface OnCloseListener {
        fun onClose(view: View)
    }

    /**
     * Committed range, written only when both temporary ends are set; it keeps its previous value
     * while a new range is half chosen.
     */
    var startDate: String? = null
    var endDate: String? = null
    /**
     * In-progress ends, as strings produced by formatDateSlash: compared as text for equality and
     * through parseDateSlash for order. The tap listener only sets tempEndDate to a date later
     * than tempStartDate.
     */
    var tempStartDate: String? = null
    var tempEndDate: String? = null
    /**
     * Assigned in both branches of setupMonthDayLayout before the RecyclerView receives it; the
     * scroll listener still checks isInitialized before touching it.
     */
    lateinit var calendarMonthDayAdapter: CalendarMonthAdapter
    var onCloseListener: OnCloseListener? = null
    /**
     * Blocks the scroll listener from appending more months for 2000 ms after an append, since
     * onScrolled keeps firing while the last month stays in view.
     */
    private var isLoading = false
    /**
     * Month most recently appended; only its year and month matter, because each month built from
     * it is reduced with withDayOfMonth(1) or YearMonth.from.
     */
    private var lastLoadedMonth = LocalDate.now()
    private var layoutInflater: LayoutInflater? = null
    private var rootView: View? = null
    /**
     * Monday-first labels, matching DayOfWeek.value, where Monday is 1 and Sunday 7; the grids use
     * that value as the cell of day one.
     */
    private val weekDayLabels = listOf("M", "T", "W", "T", "F", "S", "S")
    /**
     * Exposed as a plain field for Java callers. The same list is handed to CalendarMonthAdapter,
     * so the adapter shows each change here after a notify call.
     */
    @JvmField
    var calendarMonths = mutableListOf<CalendarData>()
    /**
     * -1 selects the open-ended, lazily extended calendar; any other value is a count of days from
     * today after which dates are disabled.
     */
    var advanceBooking:Int = -1
    /**
     * Largest number of days, counting both ends, a range may span when advanceBooking is not -1:
     * with a start on the 10th and the default 4, the latest end is the 13th.
     */
    var rangeDays:Int = 4

    /**
     * Inflates calendar_scroll_layout and attaches it to this view, then wires the header rows and
     * the weekday grid.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater?.inflate(R.layout.calendar_scroll_layout,this, true)
        rootView?.apply {
            // The close and clear rows each get a CalendarClickListener holding this view, told
            // apart by the codes 0 and 1.
            findViewById<RelativeLayout>(R.id.rlt_scroll_calendar_close)?.setOnClickListener(CalendarClickListener(0,this@CustomScrollCalendar))
            findViewById<RelativeLayout>(R.id.rlt_scroll_calendar_clear)?.setOnClickListener(CalendarClickListener(1,this@CustomScrollCalendar))
            findViewById<RecyclerView>(R.id.recycler_scroll_week)?.apply {
                // Seven columns, one per weekday label.
                layoutManager = GridLayoutManager(context, 7)
                adapter = WeekAdapter(weekDayLabels)
            }
        }
        // advanceBooking is still -1 here, so the first build is the open-ended ten-month
        // calendar.
        setupMonthDayLayout(advanceBooking)
    }

    /**
     * Rebuilds the whole month list for a booking mode and may be called again after construction.
     * tempStartDate, tempEndDate, startDate and endDate are not cleared, while each rebuilt cell
     * starts unselected until the next tap.
     */
    fun setupMonthDayLayout(advanceBookingDays:Int){
        this.advanceBooking = advanceBookingDays
        calendarMonths.clear()
        // The old adapter is detached while the shared list is cleared and refilled; a new adapter
        // is attached at the end of either branch.
        rootView?.findViewById<RecyclerView>(R.id.recycler_scroll_month_day)?.adapter = null
            if(this.advanceBooking == -1) {
            // Ten months, from the current month through nine months ahead; later months are
            // appended by the scroll listener.
            for (i in 0..9) {
                val monthDate = LocalDate.now().plusMonths(i.toLong())
                val monthValue = YearMonth.from(monthDate)
                val monthDays = monthValue.lengthOfMonth()
                val firstDay = monthDate.withDayOfMonth(1)
                // 1 for Monday up to 7 for Sunday, used directly as the 1-based grid cell that
                // holds day one.
                val firstDayOfWeek = firstDay.dayOfWeek.value
                val dayList = mutableListOf<DateData>()
                // Grid cells before the first day and after the last day stay empty
                for (i in 1..41) {
                    // Day cells span firstDayOfWeek through firstDayOfWeek + monthDays - 1. A
                    // 31-day month starting on Wednesday (3) fills cells 3 to 33; the furthest
                    // case, a 31-day month starting on Sunday, ends at cell 37, within the 41
                    // cells.
                    if (i in firstDayOfWeek..monthDays + firstDayOfWeek - 1) {
                        val calendar = Calendar.getInstance()
                        calendar[Calendar.YEAR] = Year.from(monthDate).value
                        calendar[Calendar.MONTH] = monthValue.monthValue - 1
                        // Turns the cell index back into a day of the month: cell 3 minus (3 - 1)
                        // gives day 1. The Calendar keeps the current time of day, since only
                        // year, month and day are set.
                        calendar[Calendar.DAY_OF_MONTH] = (i - (firstDayOfWeek - 1))
                        val date = DateData(
                            "${(i - (firstDayOfWeek - 1))}",
                            formatDateSlash(calendar.time),
                            false,
                            false,
                            false
                        )
                        dayList.add(date)
                    } else {
                        val date = DateData("", "", false, false, false)
                        dayList.add(date)
                    }
                }
                // Ends at the month nine months ahead, the starting point for the first scroll
                // append.
                lastLoadedMonth = monthDate
                // The month title uses the pattern "MMMM yyyy" in the default locale: the full
                // month name followed by the four-digit year.
                val monthYearString =
                    monthDate.format(DateTimeFormatter.ofPattern("MMMM yyyy"))
                calendarMonths.add(
                    CalendarData(
                        month = monthYearString,
                        dayList = dayList
                    )
                )
            }

            // The adapter receives this view together with the shared month list.
            calendarMonthDayAdapter = CalendarMonthAdapter(calendarMonths, this)
            // Called with the tapped day's fullDate string. The first tap sets the start and a
            // later date sets the end. An earlier date moves the start and clears the end. Tapping
            // the start again while no end is set changes nothing, and a tap after a complete
            // range starts a new one.
            calendarMonthDayAdapter.listener = { selectedDates ->
                var wantToRefresh = false
                if (tempStartDate == null || tempEndDate == null) {
                    when {
                        tempStartDate == null -> {
                            tempStartDate = selectedDates
                            wantToRefresh = true
                        }
                        // Inside this case tempEndDate is null, so a later date always becomes the
                        // end; order is judged on parseDateSlash results, not on the strings.
                        tempStartDate != selectedDates -> {
                            val tempStartDateVal = parseDateSlash(tempStartDate!!)
                            if (tempStartDateVal < parseDateSlash(selectedDates)) {
                                if (tempEndDate != selectedDates) {
                                    tempEndDate = selectedDates
                                    wantToRefresh = true
                                }
                            } else if (tempStartDateVal > parseDateSlash(selectedDates)) {
                                tempStartDate = selectedDates
                                tempEndDate = null
                                wantToRefresh = true
                            }
                        }
                    }
                } else {
                    // A complete range is replaced rather than extended: the tapped day becomes
                    // the new start.
                    tempStartDate = selectedDates
                    tempEndDate = null
                    wantToRefresh = true
                }
                if (wantToRefresh) {
                    // Walks every cell of every loaded month, including months appended by
                    // scrolling.
                    for (i in calendarMonths.indices) {
                        val list = calendarMonths[i].dayList
                        for (j in list.indices) {
                            if (list[j].fullDate != "") {
                                // A cell is selected when it is either end or lies strictly
                                // between them; while only the start is set, only that one cell
                                // matches.
                                list[j].isSelected =
                                    list[j].fullDate == tempStartDate || list[j].fullDate == tempEndDate || ((tempStartDate != null && tempEndDate != null) && parseDateSlash(
                                        tempStartDate!!
                                    ) < parseDateSlash(list[j].fullDate) && parseDateSlash(tempEndDate!!) > parseDateSlash(
                                        list[j].fullDate
                                    ))
                               if(advanceBooking!=-1) {
                                   val calendarDate = Calendar.getInstance()
                                   if(tempStartDate != null){
                                       calendarDate.time = parseDateSlash(tempStartDate!!)
                                       // Moves to the last day a range from this start may end on:
                                       // a start on the 10th with rangeDays 4 gives the 13th. With
                                       // no start, the Calendar stays at the current moment and is
                                       // not used below.
                                       calendarDate.add(Calendar.DAY_OF_MONTH, (rangeDays - 1))
                                   }
                                   // Cells flagged isInitialDisable keep their flags; only the
                                   // others are re-enabled or limited to the range window.
                                   if(!list[j].isInitialDisable) {
                                       // With a complete range the window no longer applies, so
                                       // these cells are all enabled again.
                                       if(tempStartDate != null && tempEndDate != null){
                                           list[j].isDisable = false
                                       }else{
                                           // While a start is pending, days before it or after
                                           // start plus rangeDays - 1 are disabled; with no start
                                           // the expression is false and the cell is enabled.
                                           list[j].isDisable =
                                               (tempStartDate != null && parseDateSlash(list[j].fullDate) < parseDateSlash(tempStartDate!!)) ||
                                                       (tempStartDate != null && parseDateSlash(list[j].fullDate) > parseDateSlash(formatDateSlash(calendarDate.time)))
                                       }
                                   }
                                }

                            } else {
                                list[j].isSelected = false
                            }
                        }
                    }

                    // Redraws every month, since cells in any of them may have changed.
                    calendarMonthDayAdapter.notifyDataSetChanged()
                }
                if(tempStartDate!=null && tempEndDate!=null) {
                    // The temporary ends stay set, so the next tap starts a new range through the
                    // else branch above.
                    startDate = tempStartDate
                    endDate = tempEndDate
                    onCloseListener?.onClose(this)
                }
            }

            // Kept as a local so the scroll listener queries the same manager that is attached to
            // the RecyclerView below.
            val layoutManager = LinearLayoutManager(context)
            rootView?.findViewById<RecyclerView>(R.id.recycler_scroll_month_day)?.apply {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (!isLoading) {
                            // Triggers when the last month in the list is the last visible item
                            // and the list holds more than one month.
                            if (calendarMonths.size > 1 && layoutManager.findLastVisibleItemPosition() == calendarMonths.size - 1) {
                                // Append the next three months once the last loaded month is visible
                                if (this@CustomScrollCalendar::calendarMonthDayAdapter.isInitialized) {
                                    // Snapshot of the last month: each of the three new months is
                                    // offset from it, while lastLoadedMonth advances to the newest
                                    // one.
                                    val lastMonthDate = lastLoadedMonth
                                    for (i in 1..3) {
                                        // Offsets of 1, 2 and 3 months from the snapshot; each day
                                        // grid is built as in the first ten months.
                                        val nextMonthDate = lastMonthDate.plusMonths(i.toLong())
                                        val nextMonthValue = YearMonth.from(nextMonthDate)
                                        val daysInMonth = nextMonthValue.lengthOfMonth()
                                        val firstDayOfNextMonth =
                                            nextMonthDate.withDayOfMonth(1)
                                        val firstDayOfWeekNextMonth =
                                            firstDayOfNextMonth.dayOfWeek.value
                                        val newDayList = mutableListOf<DateData>()
                                        for (dayIndex in 1..41) {
                                            if (dayIndex in firstDayOfWeekNextMonth..daysInMonth + firstDayOfWeekNextMonth - 1) {
                                                val calendar = Calendar.getInstance()
                                                calendar[Calendar.YEAR] =
                                                    Year.from(nextMonthDate).value
                                                calendar[Calendar.MONTH] =
                                                    nextMonthValue.monthValue - 1
                                                calendar[Calendar.DAY_OF_MONTH] =
                                                    (dayIndex - (firstDayOfWeekNextMonth - 1))
                                                val date = DateData(
                                                    "${(dayIndex - (firstDayOfWeekNextMonth - 1))}",
                                                    formatDateSlash(calendar.time),
                                                    false,
                                                    false,
                                                    false
                                                )
                                                newDayList.add(date)
                                            } else {
                                                val date = DateData("", "", false, false, false)
                                                newDayList.add(date)
                                            }
                                        }
                                        lastLoadedMonth = nextMonthDate
                                        val nextMonthYearString =
                                            nextMonthDate.format(
                                                DateTimeFormatter.ofPattern(
                                                    "MMMM yyyy"
                                                )
                                            )
                                        calendarMonths.add(
                                            CalendarData(
                                                month = nextMonthYearString,
                                                dayList = newDayList
                                            )
                                        )
                                        // Each month is announced separately at its new last
                                        // index, so existing rows are not rebound.
                                        calendarMonthDayAdapter.notifyItemInserted(calendarMonths.size - 1)
                                    }
                                }
                                // Set whenever the append condition is met, even if the adapter
                                // was not yet initialized; cleared 2000 ms later on the main
                                // thread.
                                isLoading = true
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        isLoading = false
                                    }, 2000
                                )
                            }
                        }
                    }
                })
            }
            rootView?.findViewById<RecyclerView>(R.id.recycler_scroll_month_day)?.apply {
                // Attached after the scroll listener is registered; both refer to the same manager
                // instance.
                this.layoutManager = layoutManager
                adapter = calendarMonthDayAdapter
            }
        }else {

            val currentDate = LocalDate.now()
            // Last bookable date: today plus advanceBooking days, so the 10th plus 5 is the 15th.
            val advanceBookingDate = currentDate.plusDays(advanceBooking.toLong())
            val lastDayOfMonth =
                advanceBookingDate.withDayOfMonth(advanceBookingDate.month.length(advanceBookingDate.isLeapYear))
            // When the limit falls on its month's last day, the following day opens the next
            // month. That month is then generated too, so the day after the limit exists as a
            // cell. A limit of March 31 gives April 1, and March and April are built.
            val finalDate =
                if (advanceBookingDate.dayOfMonth == lastDayOfMonth.dayOfMonth) advanceBookingDate.plusDays(
                    1
                ) else advanceBookingDate
            // Counts whole calendar months between the two YearMonth values; 0 means only the
            // current month is built.
            val monthsToAdvanceBooking = ChronoUnit.MONTHS.between(
                YearMonth.from(currentDate),
                YearMonth.from(finalDate)
            )

            // instance marks today and instanceToday the limit; both carry the current time of
            // day.
            val instance = Calendar.getInstance()
            instance.time = Date() //Current Date
            val instanceToday = Calendar.getInstance()
            instanceToday.time = Date() //Current Date
            // instanceToday now holds today plus advanceBooking days, the last enabled date.
            instanceToday.add(Calendar.DAY_OF_MONTH, advanceBooking)

            // The range is inclusive, so one month is still built when the limit lies in the
            // current month.
            for (i in 0..monthsToAdvanceBooking) {
                val monthDate = currentDate.plusMonths(i)
                val monthValue = YearMonth.from(monthDate)
                val monthDays = monthValue.lengthOfMonth()
                val firstDay = monthDate.withDayOfMonth(1)
                val firstDayOfWeek = firstDay.dayOfWeek.value
                val dayList = mutableListOf<DateData>()
                for (i in 1..41) {
                    if (i in firstDayOfWeek..monthDays + firstDayOfWeek - 1) {
                        val calendar = Calendar.getInstance()
                        calendar[Calendar.YEAR] = Year.from(monthDate).value
                        calendar[Calendar.MONTH] = monthValue.monthValue - 1
                        calendar[Calendar.DAY_OF_MONTH] = (i - (firstDayOfWeek - 1))
                        // Days before today or beyond the advance booking limit are disabled
                        val isDisable = ((parseDateSlash(formatDateSlash(calendar.time))
                                < parseDateSlash(formatDateSlash(instance.time))) || (parseDateSlash(formatDateSlash(calendar.time))
                                > parseDateSlash(formatDateSlash(instanceToday.time))))

                        // The cell and both bounds pass through formatDateSlash and parseDateSlash
                        // before comparing, so all sides are compared in the same form. The flag
                        // is given for both of the last two arguments. With today the 10th and
                        // advanceBooking 5, only the 10th to the 15th start enabled.
                        val date = DateData(
                            "${(i - (firstDayOfWeek - 1))}",
                            formatDateSlash(calendar.time),
                            false,
                            isDisable,
                            isDisable
                        )
                        dayList.add(date)
                    } else {
                        val date = DateData("", "", false, false, false)
                        dayList.add(date)
                    }
                }
                // Ends at the month holding finalDate.
                lastLoadedMonth = monthDate
                val monthYearString =
                    monthDate.format(DateTimeFormatter.ofPattern("MMMM yyyy"))
                calendarMonths.add(
                    CalendarData(
                        month = monthYearString,
                        dayList = dayList
                    )
                )
            }

            // Same adapter setup as in the open-ended branch, over the fixed month list.
            calendarMonthDayAdapter = CalendarMonthAdapter(calendarMonths, this)
            // Applies the same selection steps as the open-ended listener. Before the refresh, it
            // also decides whether the day after the booking limit may be picked.
            calendarMonthDayAdapter.listener = { selectedDates ->
                var wantToRefresh = false
                if (tempStartDate == null || tempEndDate == null) {
                    when {
                        tempStartDate == null -> {
                            tempStartDate = selectedDates
                            wantToRefresh = true
                        }
                        tempStartDate != selectedDates -> {
                            val tempStartDateVal = parseDateSlash(tempStartDate!!)
                            if (tempStartDateVal < parseDateSlash(selectedDates)) {
                                if (tempEndDate != selectedDates) {
                                    tempEndDate = selectedDates
                                    wantToRefresh = true
                                }
                            } else if (tempStartDateVal > parseDateSlash(selectedDates)) {
                                tempStartDate = selectedDates
                                tempEndDate = null
                                wantToRefresh = true
                            }
                        }
                    }
                } else {
                    tempStartDate = selectedDates
                    tempEndDate = null
                    wantToRefresh = true
                }
                if (advanceBooking != -1) {
                    // The day right after the booking limit is only selectable as an end date within range
                    val instance = Calendar.getInstance()
                    instance.time = Date() //Current Date
                    // The day right after the limit: a limit on the 15th gives the 16th.
                    instance.add(Calendar.DAY_OF_MONTH, advanceBooking + 1)
                    if (tempStartDate != null && tempEndDate == null) {
                        val date2 = Calendar.getInstance()
                        date2.time = parseDateSlash(tempStartDate!!)
                        // Whole days from the pending start to that day, taken from the difference
                        // of the two parsed dates in milliseconds.
                        val daysDifference =
                            TimeUnit.MILLISECONDS.toDays(parseDateSlash(formatDateSlash(instance.time))
                                .time - parseDateSlash(formatDateSlash(date2.time))
                                .time)
                        // With rangeDays 4, a start on the 13th gives 3 and enables the 16th. A
                        // start on the 12th gives 4 and leaves it disabled, since 12 plus 3
                        // already ends on the 15th.
                        if (daysDifference.toInt() < rangeDays) {
                            for (i in 0 until calendarMonths.size) {
                                val list = calendarMonths[i].dayList
                                for (j in 0 until list.size) {
                                    if (list[j].fullDate != "") {
                                        if (list[j].fullDate == formatDateSlash(instance.time)) {
                                            list[j].isDisable = false
                                        }
                                    }
                                }
                            }
                        } else {
                            for (i in 0 until calendarMonths.size) {
                                val list = calendarMonths[i].dayList
                                for (j in 0 until list.size) {
                                    if (list[j].fullDate != "") {
                                        if (list[j].fullDate == formatDateSlash(instance.time)) {
                                            list[j].isDisable = true
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With no start, or with a complete range, the day after the limit is
                        // disabled again.
                        for (i in 0 until calendarMonths.size) {
                            val list = calendarMonths[i].dayList
                            for (j in 0 until list.size) {
                                if (list[j].fullDate != "") {
                                    if (list[j].fullDate == formatDateSlash(instance.time)) {
                                        list[j].isDisable = true
                                    }
                                }
                            }
                        }
                    }
                }
                if (wantToRefresh) {
                    // The refresh skips cells flagged isInitialDisable, so when the day after the
                    // limit carries that flag, it keeps the value set just above.
                    for (i in calendarMonths.indices) {
                        val list = calendarMonths[i].dayList
                        for (j in list.indices) {
                            if (list[j].fullDate != "") {
                                list[j].isSelected =
                                    list[j].fullDate == tempStartDate || list[j].fullDate == tempEndDate || ((tempStartDate != null && tempEndDate != null) &&  parseDateSlash(tempStartDate!!) < parseDateSlash(list[j].fullDate) && parseDateSlash(tempEndDate!!) > parseDateSlash(list[j].fullDate))

                                if(advanceBooking!=-1) {
                                    val calendarDate = Calendar.getInstance()
                                    if(tempStartDate != null){
                                        calendarDate.time = parseDateSlash(tempStartDate!!)
                                        calendarDate.add(Calendar.DAY_OF_MONTH, (rangeDays - 1))
                                    }
                                    if(!list[j].isInitialDisable) {
                                        if(tempStartDate != null && tempEndDate != null){
                                            list[j].isDisable = false
                                        }else {
                                            list[j].isDisable =
                                                ((tempStartDate != null && parseDateSlash(list[j].fullDate) < parseDateSlash(tempStartDate!!))
                                                        || (tempStartDate != null && parseDateSlash(list[j].fullDate) > parseDateSlash(formatDateSlash(calendarDate.time))))
                                        }
                                    }
                                }
                            } else {
                                list[j].isSelected = false
                            }
                        }
                    }

                    calendarMonthDayAdapter.notifyDataSetChanged()
                }
                if(tempStartDate!=null && tempEndDate!=null) {
                    startDate = tempStartDate
                    endDate = tempEndDate
                    onCloseListener?.onClose(this)
                }
            }

            // A new LinearLayoutManager is attached here; this branch registers no scroll listener
            // of its own.
            rootView?.findViewById<RecyclerView>(R.id.recycler_scroll_month_day)?.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = calendarMonthDayAdapter
            }


        }

    }
}
