/*
 * Renders one month as 42 day cells, seven per row across six rows, into the layout held in
 * lnCalendarDay, and lets the user pick a start date and then an end date by tapping cells.
 * buildCalendar clears that layout and works out the month to show and the furthest day that can
 * be offered. It then inflates each cell, tags it with its date in slash format, and greys,
 * highlights or decorates it from the shared lists and selection in AvailableDates. Each cell's
 * click listener updates AvailableDates.startDate and endDate, calls completionHandler with the
 * new pair and a flag, and in most paths calls buildCalendar again with the same arguments. The
 * small helpers only toggle colours, visibility and the enabled flag of views inside one cell, and
 * that enabled flag decides whether a later tap reaches the listener.
 */
package app.biometric;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.util.AppUtilsKt;

import com.galvovik.hometeamns.R;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Draws one month as a six-row, Monday-first grid into lnCalendarDay. It drives a start/end
 * choice kept in the static fields of AvailableDates, which this class both reads and writes. Each
 * change is reported through completionHandler.
 */
public final class CalendarGrid {

    /**
     * Supplies the context for each row's LinearLayout and the inflater for each day cell.
     */
    public final Activity activity;
    /**
     * Compared against "booking" throughout. With that value every holiday stays blocked, and a
     * completed range reports true to completionHandler without a redraw. With any other value,
     * dates listed in originalUnavailableDates are let through the holiday rules.
     */
    public final String type;
    /**
     * Dates in slash format that act as exceptions when type is not "booking": a holiday listed
     * here stays available, and so does a day right after one of these dates.
     */
    public final String[] originalUnavailableDates;
    /**
     * Called with the start date, the end date (null until chosen) and a flag; the flag is true
     * only when a booking-type range has just been completed.
     */
    public final Function3<Date, Date, Boolean, Unit> completionHandler;

    /**
     * Assigned from outside. Of these, only lnCalendarDay is read in this class, and it must
     * be set before buildCalendar runs.
     */
    public LinearLayout lnCalendarDay;
    public TextView txtPrevMonth;
    public TextView txtNextMonth;
    public LinearLayout lnCalendarWeek;
    public TextView txtCurrentMonth;
    public ImageView imgCalendarPrev;
    public ImageView imgCalendarNext;
    public RelativeLayout rltCalendarPrev;
    public RelativeLayout rltCalendarNext;


    /**
     * Every argument is null-checked by Intrinsics, which throws here at construction rather than
     * later inside buildCalendar. The handler is accepted with wildcard types so broader-typed
     * lambdas can be passed, and is cast to the exact generic type for storage.
     */
    public CalendarGrid(Activity activity, String type, String[] originalDateAvailableArray, Function3<? super Date, ? super Date, ? super Boolean, Unit> completionHandler) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(originalDateAvailableArray, "originalDateAvailableArray");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        this.activity = activity;
        this.type = type;
        this.originalUnavailableDates = originalDateAvailableArray;
        this.completionHandler = (Function3<Date, Date, Boolean, Unit>) completionHandler;
    }


    /**
     * Rebuilds the grid from nothing on every call, so it also serves as the redraw step for the
     * tap handlers. dateTimeMode 0 shows the current month, or the next day's month late in the
     * evening, and greys days already past. Any other value shows the month of selectedDate and
     * skips the past-day greying. selectedDate is only read when dateTimeMode is not 0, and both
     * arguments are captured by the cell listeners for later redraws.
     */
    public final void buildCalendar(Date selectedDate, int dateTimeMode) {
        LinearLayout viewLayout = lnCalendarDay;
        if (viewLayout != null) {
            // Clearing first is what makes repeated calls work: without it, each redraw would
            // append six more rows under the old grid.
            viewLayout.removeAllViews();

            Calendar c = Calendar.getInstance();
            Intrinsics.checkNotNullExpressionValue(c, "c");

            // c fixes the month drawn and, in mode 0, the first day that is not greyed as past.
            if (dateTimeMode == 0) {
                c.setTime(new Date());
                // From 18:00 on, the calendar starts from the next day
                if (Integer.parseInt(AppUtilsKt.formatHour(c.getTime())) >= 18) {
                    // Adding the day can move c into the next month: at 19:00 on the 31st, c
                    // becomes the 1st of the following month, and that month is drawn instead.
                    c.add(Calendar.DAY_OF_YEAR, 1);
                }
            } else {
                c.setTime(selectedDate);
            }

            Calendar maxC = Calendar.getInstance();
            Intrinsics.checkNotNullExpressionValue(maxC, "maxC");
            maxC.setTime(new Date());
            // maxC is the last day that can be offered. While a start date is chosen without an
            // end date, one extra day is allowed, so an end can fall one day past the usual limit.
            // For example, with maxDaysAhead 30, maxC is 30 days from today, or 31 days while only
            // a start is chosen.
            maxC.add(Calendar.DAY_OF_MONTH, AvailableDates.startDate != null && AvailableDates.endDate == null ? AvailableDates.maxDaysAhead + 1 : AvailableDates.maxDaysAhead);

            Calendar firstDay = Calendar.getInstance();
            Intrinsics.checkNotNullExpressionValue(firstDay, "firstDay");
            firstDay.setTime(c.getTime());
            // Only the weekday of the 1st is needed, to know how many blank cells lead the first
            // row.
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            // Column (Monday = 1 ... Sunday = 7) of the first day of the month
            int firstDayNumber = 0;
            switch (firstDay.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    firstDayNumber = 7;
                    break;
                case Calendar.MONDAY:
                    firstDayNumber = 1;
                    break;
                case Calendar.TUESDAY:
                    firstDayNumber = 2;
                    break;
                case Calendar.WEDNESDAY:
                    firstDayNumber = 3;
                    break;
                case Calendar.THURSDAY:
                    firstDayNumber = 4;
                    break;
                case Calendar.FRIDAY:
                    firstDayNumber = 5;
                    break;
                case Calendar.SATURDAY:
                    firstDayNumber = 6;
                    break;
                default:
                    // With -1, the row loop below is skipped and the grid stays empty after the
                    // clear above.
                    firstDayNumber = -1;
                    break;
            }

            // daysInMonth caps the numbering. firstDate is the next day number to draw; it starts
            // at 1 and only rises after a numbered cell, so it also shows how far the month has
            // been filled.
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            int firstDate = 1;
            if (firstDayNumber != -1) {
                // nextStep turns true at the first numbered cell and stays true. Every later cell
                // in every row then continues the count instead of waiting for the weekday column
                // to match again.
                boolean nextStep = false;
                // Six rows of seven give 42 slots, which covers the longest layout: a 31-day month
                // starting on Sunday needs six leading blanks plus 31 days, 37 cells. The cells
                // after the last day stay blank.
                for (int i = 1; i < 7; i++) {
                    LinearLayout lnHoriMain = new LinearLayout(activity);
                    lnHoriMain.setOrientation(LinearLayout.HORIZONTAL);
                    // Every row has a fixed 50 dp height, converted to pixels by dpToPx.
                    LinearLayout.LayoutParams linearLayoutParamLn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtilsKt.dpToPx(50));
                    lnHoriMain.setLayoutParams(linearLayoutParamLn);

                    for (int j = 1; j < 8; j++) {
                        LayoutInflater layoutInflater = activity.getLayoutInflater();
                        Intrinsics.checkNotNullExpressionValue(layoutInflater, "activity.layoutInflater");
                        // Inflated without a parent, so layout params from the XML root are not
                        // applied; the weighted params are set in code below.
                        View layout = layoutInflater.inflate(R.layout.date_layout, null, false);
                        Intrinsics.checkNotNullExpressionValue(layout, "layoutInflater.inflate(\n…lse\n                    )");

                        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                                AppUtilsKt.dpToPx(0),
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        // Zero width with weight 1 splits each row evenly among its seven cells.
                        linearLayoutParam.weight = 1.0f;
                        LinearLayout datePickerMain = layout.findViewById(R.id.ln_date);
                        Intrinsics.checkNotNullExpressionValue(datePickerMain, "layout.ln_date");
                        datePickerMain.setLayoutParams(linearLayoutParam);

                        LinearLayout llDate = layout.findViewById(R.id.ln_date);
                        Intrinsics.checkNotNullExpressionValue(llDate, "layout.ln_date");
                        // Each cell starts disabled with black text, and only cells that receive a
                        // day number are enabled below. Leading and trailing blanks therefore do
                        // not run the click listener they also get, since a disabled Android view
                        // does not perform clicks on touch.
                        llDate.setEnabled(false);
                        TextView txtDate = layout.findViewById(R.id.txt_date);
                        txtDate.setTextColor(Color.BLACK);
                        Calendar c1 = Calendar.getInstance();
                        Intrinsics.checkNotNullExpressionValue(c1, "c1");

                        c1.setTime(c.getTime());
                        // c1 is the date this cell would hold: c's month and time of day, with the
                        // day set to firstDate. For the leading blanks firstDate is still 1, so
                        // they carry the 1st of the month.
                        c1.set(Calendar.DAY_OF_MONTH, firstDate);
                        TextView txtDateNumber = layout.findViewById(R.id.txt_date);
                        Intrinsics.checkNotNullExpressionValue(txtDateNumber, "layout.txt_date");
                        // The click listener reads this tag back to learn which date was tapped,
                        // so every cell gets one, blank or not.
                        txtDateNumber.setTag(AppUtilsKt.formatDateSlash(c1.getTime()));
                        // With no start date, the selection card is hidden and endDate is cleared
                        // too, so an end date never survives without a start.
                        if (AvailableDates.startDate == null) {
                            CardView cardDateSelected = layout.findViewById(R.id.card_date_selected);
                            Intrinsics.checkNotNullExpressionValue(cardDateSelected, "layout.card_date_selected");
                            cardDateSelected.setVisibility(View.GONE);
                            AvailableDates.startDate = null;
                            AvailableDates.endDate = null;
                        }
                        // The first numbered cell is the one whose column matches the weekday of
                        // the 1st. This branch and the nextStep branch below apply the same rules
                        // to a day.
                        if (j == firstDayNumber && !nextStep) {
                            if (daysInMonth >= firstDate) {
                                TextView txtDateNumberSet = layout.findViewById(R.id.txt_date);
                                Intrinsics.checkNotNullExpressionValue(txtDateNumberSet, "layout.txt_date");
                                txtDateNumberSet.setText(String.valueOf(firstDate));
                                LinearLayout llDraw = layout.findViewById(R.id.ln_date);
                                Intrinsics.checkNotNullExpressionValue(llDraw, "layout.ln_date");
                                llDraw.setEnabled(true);
                                // In mode 0, days before c's day are greyed as past. If it is the
                                // 14th at 19:00, c is on the 15th, so days 1 to 14 are greyed,
                                // today included.
                                if (dateTimeMode == 0 && firstDate < c.get(Calendar.DAY_OF_MONTH)) {
                                    markUnavailable(layout);
                                } else {
                                    // The cap applies only when the drawn month is maxC's month.
                                    // In that month, any day after maxC's day falls to the else
                                    // branch and is greyed; with maxC on the 10th, days 11 onward
                                    // are greyed there. In any other month this test passes for
                                    // every day.
                                    if (!Intrinsics.areEqual(AppUtilsKt.formatMonthYear(c.getTime()), AppUtilsKt.formatMonthYear(maxC.getTime())) || firstDate <= maxC.get(Calendar.DAY_OF_MONTH)) {
                                        // No selection yet, so only holidays are greyed and any
                                        // other offered day can be chosen as a start.
                                        if (AvailableDates.startDate == null && AvailableDates.endDate == null) {
                                            if (!Intrinsics.areEqual(type, "booking")) {
                                                // Outside booking, a holiday that also appears in
                                                // originalUnavailableDates stays open; for booking,
                                                // every holiday is greyed.
                                                if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime())) && !AppUtilsKt.contains(originalUnavailableDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                    markUnavailable(layout);
                                                }
                                            } else {
                                                if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                    markUnavailable(layout);
                                                }
                                            }
                                        } else {
                                            // Start chosen, end pending: the open window runs from
                                            // the start date to defaultCount days after it, which
                                            // bounds the length of the range.
                                            if (AvailableDates.startDate != null && AvailableDates.endDate == null) {
                                                Calendar selectedDate1 = Calendar.getInstance();
                                                Intrinsics.checkNotNullExpressionValue(selectedDate1, "selectedDate");
                                                Intrinsics.checkNotNull(AvailableDates.startDate);
                                                selectedDate1.setTime(AvailableDates.startDate);
                                                // selectedDate1 becomes the last day an end may fall
                                                // on; a start on the 5th with defaultCount 7 gives
                                                // the 12th.
                                                selectedDate1.add(Calendar.DAY_OF_MONTH, AvailableDates.defaultCount);

                                                Intrinsics.checkNotNull(AvailableDates.startDate);
                                                // Both sides go through format and parse, so they
                                                // are compared at the precision of the slash format
                                                // rather than by the time of day each Date carries.
                                                Date startDate = AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(AvailableDates.startDate));
                                                if (startDate.compareTo(AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(c1.getTime()))) > 0) {
                                                    // Days before the start cannot be an end; with the
                                                    // start on the 5th, days 1 to 4 are greyed.
                                                    markUnavailable(layout);
                                                } else {
                                                    Date endDate = AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(selectedDate1.getTime()));
                                                    if (endDate.compareTo(AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(c1.getTime()))) < 0) {
                                                        // Days past the window are greyed; with the window
                                                        // ending on the 12th, day 13 onward is greyed.
                                                        markUnavailable(layout);
                                                    } else {
                                                        // A day right after an unavailable date is blocked unless it also follows an original one
                                                        Calendar nextUnavailableCalendar = Calendar.getInstance();
                                                        for (String item : AvailableDates.holidays) {
                                                            Date itemDate = AppUtilsKt.parseDateSlash(item);
                                                            Intrinsics.checkNotNullExpressionValue(nextUnavailableCalendar, "nextUnavailableCalendar");
                                                            nextUnavailableCalendar.setTime(itemDate);
                                                            nextUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                            // Dates are matched as slash-format strings, so the
                                                            // time of day left in the calendars does not matter.
                                                            if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                                if (!Intrinsics.areEqual(type, "booking")) {
                                                                    boolean isNextOriginalAvailable = false;
                                                                    for (String nextItem : originalUnavailableDates) {
                                                                        Calendar nextOriginalUnavailableCalendar = Calendar.getInstance();
                                                                        Intrinsics.checkNotNullExpressionValue(nextOriginalUnavailableCalendar, "nextOriginalUnavailableCalendar");
                                                                        nextOriginalUnavailableCalendar.setTime(AppUtilsKt.parseDateSlash(nextItem));
                                                                        nextOriginalUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextOriginalUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                                            isNextOriginalAvailable = true;
                                                                        }
                                                                    }
                                                                    // continue only skips the greying for this one
                                                                    // holiday. The outer loop still checks the rest, so
                                                                    // another holiday right before this day can still
                                                                    // grey it.
                                                                    if (isNextOriginalAvailable) continue;
                                                                }
                                                                markUnavailable(layout);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (AvailableDates.startDate != null && AvailableDates.endDate != null) {
                                                // Both ends chosen: the same holiday rules as with
                                                // no selection, so the grid shows which days could
                                                // begin a new range.
                                                if (!Intrinsics.areEqual(type, "booking")) {
                                                    if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime())) && !AppUtilsKt.contains(originalUnavailableDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                        markUnavailable(layout);
                                                    }
                                                } else {
                                                    if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                        markUnavailable(layout);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        markUnavailable(layout);
                                    }
                                }

                                // Selection highlights run after the availability marks. Because
                                // markSelectedDate and markRangeDate enable the cell again, a
                                // chosen or in-range day stays highlighted and tappable even if a
                                // rule above greyed it.
                                if (AvailableDates.startDate != null) {
                                    Calendar selectedDate1 = Calendar.getInstance();
                                    Intrinsics.checkNotNullExpressionValue(selectedDate1, "selectedDate");
                                    Intrinsics.checkNotNull(AvailableDates.startDate);
                                    selectedDate1.setTime(AvailableDates.startDate);
                                    // With only a start, just that day gets the selected look.
                                    if (AvailableDates.endDate == null) {
                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(selectedDate1.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                            markSelectedDate(layout);
                                        }
                                    } else {
                                        Calendar endSelectedDate = Calendar.getInstance();
                                        Intrinsics.checkNotNullExpressionValue(endSelectedDate, "endSelectedDate");
                                        Intrinsics.checkNotNull(AvailableDates.endDate);
                                        endSelectedDate.setTime(AvailableDates.endDate);

                                        // Start and end get the selected look, and days strictly
                                        // between them get the range look. The range test compares
                                        // full Dates, so time of day takes part here, unlike the
                                        // string tests on either side.
                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(selectedDate1.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                            markSelectedDate(layout);
                                        } else {
                                            if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(endSelectedDate.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                markSelectedDate(layout);
                                            } else if (selectedDate1.getTime().compareTo(c1.getTime()) < 0 && endSelectedDate.getTime().compareTo(c1.getTime()) > 0) {
                                                markRangeDate(layout);
                                            }
                                        }
                                    }
                                }

                                // A day in both blackoutDates and bookedDates shows all three peak
                                // views, a day only in blackoutDates shows the peak icon, and a
                                // day only in bookedDates shows the super-peak icon. The combined
                                // test has to come first, or a day in both lists would be caught
                                // by a single-list test.
                                if (AppUtilsKt.contains(AvailableDates.blackoutDates, AppUtilsKt.formatDateSlash(c1.getTime())) && AppUtilsKt.contains(AvailableDates.bookedDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    showSuperPeakDate(layout);
                                } else if (AppUtilsKt.contains(AvailableDates.blackoutDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    hideSuperPeakDate(layout);
                                } else if (AppUtilsKt.contains(AvailableDates.bookedDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    showSuperPeakOnly(layout);
                                }

                                // Only numbered cells advance the count, so once it passes
                                // daysInMonth the remaining cells stay blank.
                                firstDate += 1;
                            }
                            // Set even when nothing was drawn, which ends the search for the
                            // starting column.
                            nextStep = true;
                        } else if (nextStep) {
                            if (daysInMonth >= firstDate) {
                                TextView txtDateNumberSet = layout.findViewById(R.id.txt_date);
                                Intrinsics.checkNotNullExpressionValue(txtDateNumberSet, "layout.txt_date");

                                txtDateNumberSet.setText(String.valueOf(firstDate));
                                LinearLayout llDraw = layout.findViewById(R.id.ln_date);
                                Intrinsics.checkNotNullExpressionValue(llDraw, "layout.ln_date");
                                llDraw.setEnabled(true);

                                // Same past-day greying as for the first numbered cell.
                                if (dateTimeMode == 0 && firstDate < c.get(Calendar.DAY_OF_MONTH)) {
                                    markUnavailable(layout);
                                } else {
                                    // Same cap against maxC, applied only in maxC's month.
                                    if (!Intrinsics.areEqual(AppUtilsKt.formatMonthYear(c.getTime()), AppUtilsKt.formatMonthYear(maxC.getTime())) || firstDate <= maxC.get(Calendar.DAY_OF_MONTH)) {
                                        if (AvailableDates.startDate == null && AvailableDates.endDate == null) {
                                            if (!Intrinsics.areEqual(type, "booking")) {
                                                if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime())) && !AppUtilsKt.contains(originalUnavailableDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                    markUnavailable(layout);
                                                }
                                            } else {
                                                if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                    markUnavailable(layout);
                                                }
                                            }
                                        } else {
                                            // Start pending: the same window from the start to
                                            // defaultCount days after it.
                                            if (AvailableDates.startDate != null && AvailableDates.endDate == null) {
                                                Calendar selectedDate1 = Calendar.getInstance();
                                                Intrinsics.checkNotNullExpressionValue(selectedDate1, "selectedDate");
                                                Intrinsics.checkNotNull(AvailableDates.startDate);
                                                selectedDate1.setTime(AvailableDates.startDate);
                                                selectedDate1.add(Calendar.DAY_OF_MONTH, AvailableDates.defaultCount);

                                                Intrinsics.checkNotNull(AvailableDates.startDate);
                                                Date startDate = AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(AvailableDates.startDate));
                                                if (startDate.compareTo(AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(c1.getTime()))) > 0) {
                                                    markUnavailable(layout);
                                                } else {
                                                    Date endDate = AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(selectedDate1.getTime()));
                                                    if (endDate.compareTo(AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(c1.getTime()))) < 0) {
                                                        markUnavailable(layout);
                                                    } else {
                                                        Calendar nextUnavailableCalendar = Calendar.getInstance();
                                                        for (String item : AvailableDates.holidays) {
                                                            Date itemDate = AppUtilsKt.parseDateSlash(item);
                                                            Intrinsics.checkNotNullExpressionValue(nextUnavailableCalendar, "nextUnavailableCalendar");
                                                            nextUnavailableCalendar.setTime(itemDate);
                                                            nextUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                            if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                                if (!Intrinsics.areEqual(type, "booking")) {
                                                                    boolean isNextOriginalAvailable = false;
                                                                    for (String nextItem : originalUnavailableDates) {
                                                                        Calendar nextOriginalUnavailableCalendar = Calendar.getInstance();
                                                                        Intrinsics.checkNotNullExpressionValue(nextOriginalUnavailableCalendar, "nextOriginalUnavailableCalendar");
                                                                        nextOriginalUnavailableCalendar.setTime(AppUtilsKt.parseDateSlash(nextItem));
                                                                        nextOriginalUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextOriginalUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                                            isNextOriginalAvailable = true;
                                                                        }
                                                                    }
                                                                    // As above, an original date right before this day
                                                                    // only exempts it from this one holiday's rule.
                                                                    if (isNextOriginalAvailable) continue;
                                                                }
                                                                markUnavailable(layout);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (AvailableDates.startDate != null && AvailableDates.endDate != null) {
                                                if (!Intrinsics.areEqual(type, "booking")) {
                                                    if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime())) && !AppUtilsKt.contains(originalUnavailableDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                        markUnavailable(layout);
                                                    }
                                                } else {
                                                    if (AppUtilsKt.contains(AvailableDates.holidays, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                        markUnavailable(layout);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        markUnavailable(layout);
                                    }
                                }

                                // Highlights again come after availability, so they can re-enable
                                // a greyed start, end or in-range day.
                                if (AvailableDates.startDate != null) {
                                    Calendar selectedDate1 = Calendar.getInstance();
                                    Intrinsics.checkNotNullExpressionValue(selectedDate1, "selectedDate");
                                    Intrinsics.checkNotNull(AvailableDates.startDate);
                                    selectedDate1.setTime(AvailableDates.startDate);
                                    if (AvailableDates.endDate == null) {
                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(selectedDate1.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                            markSelectedDate(layout);
                                        }
                                    } else {
                                        Calendar endSelectedDate = Calendar.getInstance();
                                        Intrinsics.checkNotNullExpressionValue(endSelectedDate, "endSelectedDate");
                                        Intrinsics.checkNotNull(AvailableDates.endDate);
                                        endSelectedDate.setTime(AvailableDates.endDate);

                                        if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(selectedDate1.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                            markSelectedDate(layout);
                                        } else {
                                            if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(endSelectedDate.getTime()), AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                                markSelectedDate(layout);
                                            } else if (selectedDate1.getTime().compareTo(c1.getTime()) < 0 && endSelectedDate.getTime().compareTo(c1.getTime()) > 0) {
                                                markRangeDate(layout);
                                            }
                                        }
                                    }
                                }

                                // Same peak order: the test for both lists must stay first.
                                if (AppUtilsKt.contains(AvailableDates.blackoutDates, AppUtilsKt.formatDateSlash(c1.getTime())) && AppUtilsKt.contains(AvailableDates.bookedDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    showSuperPeakDate(layout);
                                } else if (AppUtilsKt.contains(AvailableDates.blackoutDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    hideSuperPeakDate(layout);
                                } else if (AppUtilsKt.contains(AvailableDates.bookedDates, AppUtilsKt.formatDateSlash(c1.getTime()))) {
                                    showSuperPeakOnly(layout);
                                }

                                // After the last day, firstDate equals daysInMonth + 1, and every
                                // remaining cell fails the test above.
                                firstDate += 1;
                            }
                        }


                        // Every cell gets a listener, but only enabled cells reach it on a tap.
                        // The listener reads the shared selection when tapped, not when built, and
                        // takes the cell's own date from its tag.
                        LinearLayout lnDateClick = layout.findViewById(R.id.ln_date);
                        lnDateClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // A full range exists, so a tap starts a fresh selection with the
                                // tapped day as the new start, if the holiday rules and the
                                // maxSelection check allow it.
                                if (AvailableDates.startDate != null && AvailableDates.endDate != null) {

                                    Calendar maxSelection = Calendar.getInstance();
                                    Intrinsics.checkNotNullExpressionValue(maxSelection, "maxSelection");
                                    maxSelection.setTime(new Date());
                                    // maxSelection is one day past the usual limit, the extra day
                                    // that is only open while a start is pending. With
                                    // maxDaysAhead 30, the day 31 days from today is refused as a
                                    // new start.
                                    maxSelection.add(Calendar.DAY_OF_MONTH, AvailableDates.maxDaysAhead + 1);

                                    // Outside booking, a non-holiday day, or a holiday listed in
                                    // originalUnavailableDates, can become the new start; for
                                    // booking, only non-holiday days can.
                                    if (!Intrinsics.areEqual(type, "booking")) {
                                        if (!AppUtilsKt.contains(AvailableDates.holidays, ((TextView) layout.findViewById(R.id.txt_date)).getTag().toString())) {
                                            if (!Intrinsics.areEqual(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString(), AppUtilsKt.formatDateSlash(maxSelection.getTime()))) {
                                                AvailableDates.startDate = AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString());
                                                AvailableDates.endDate = null;
                                                completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                                // Redraws with the month and mode captured at build
                                                // time; that call removes the cell whose listener is
                                                // running.
                                                buildCalendar(selectedDate, dateTimeMode);
                                            }
                                        } else if (AppUtilsKt.contains(originalUnavailableDates, ((TextView) layout.findViewById(R.id.txt_date)).getTag().toString())) {
                                            // A holiday is accepted here only because
                                            // originalUnavailableDates also lists it.
                                            if (!Intrinsics.areEqual(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString(), AppUtilsKt.formatDateSlash(maxSelection.getTime()))) {
                                                AvailableDates.startDate = AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString());
                                                AvailableDates.endDate = null;
                                                completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                                buildCalendar(selectedDate, dateTimeMode);
                                            }
                                        }
                                    } else {
                                        if (!AppUtilsKt.contains(AvailableDates.holidays, ((TextView) layout.findViewById(R.id.txt_date)).getTag().toString())) {
                                            if (!Intrinsics.areEqual(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString(), AppUtilsKt.formatDateSlash(maxSelection.getTime()))) {
                                                AvailableDates.startDate = AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString());
                                                AvailableDates.endDate = null;
                                                completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                                buildCalendar(selectedDate, dateTimeMode);
                                            }
                                        }
                                    }

                                } else if (AvailableDates.startDate != null && AvailableDates.endDate == null) {
                                    // Tapping the start again, matched as a slash-format string,
                                    // clears the selection.
                                    if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString())), AppUtilsKt.formatDateSlash(AvailableDates.startDate))) {
                                        AvailableDates.startDate = null;
                                        AvailableDates.endDate = null;
                                        // The handler gets two nulls, and the redraw reopens every
                                        // day the start's window had closed.
                                        completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                        buildCalendar(selectedDate, dateTimeMode);
                                    } else {
                                        // Walk from the start date to the tapped date; any day that follows an unavailable date and not an original one fails it
                                        boolean isNextAvailable = true;
                                        // count is the number of days past the start, and cc is
                                        // rebuilt from startDate on each pass. The loop stops only
                                        // when cc reaches the tapped date, so the tapped date must
                                        // lie after the start; in this state the grid greys and
                                        // disables every drawn day before the start. Example:
                                        // start on the 5th, holiday on the 7th, tap on the 10th.
                                        // The walk visits the 6th to the 10th, and the 8th fails
                                        // for booking; for other types it passes only if the 7th
                                        // is in originalUnavailableDates.
                                        int count = 1;
                                        while (true) {
                                            Calendar cc = Calendar.getInstance();
                                            Intrinsics.checkNotNullExpressionValue(cc, "cc");
                                            Intrinsics.checkNotNull(AvailableDates.startDate);
                                            cc.setTime(AvailableDates.startDate);
                                            cc.add(Calendar.DAY_OF_MONTH, count);

                                            Calendar nextUnavailableCalendar = Calendar.getInstance();
                                            for (String item : AvailableDates.holidays) {
                                                Date itemDate = AppUtilsKt.parseDateSlash(item);
                                                Intrinsics.checkNotNullExpressionValue(nextUnavailableCalendar, "nextUnavailableCalendar");
                                                nextUnavailableCalendar.setTime(itemDate);
                                                nextUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(cc.getTime()))) {
                                                    if (!Intrinsics.areEqual(type, "booking")) {
                                                        // A day that follows a holiday fails the walk. For
                                                        // non-booking types it passes if it also follows an
                                                        // original date. Once any day fails, the failure
                                                        // sticks for the rest of the walk.
                                                        boolean isDayOriginal = false;
                                                        for (String nextItem : originalUnavailableDates) {
                                                            Calendar nextOriginalUnavailableCalendar = Calendar.getInstance();
                                                            Intrinsics.checkNotNullExpressionValue(nextOriginalUnavailableCalendar, "nextOriginalUnavailableCalendar");
                                                            nextOriginalUnavailableCalendar.setTime(AppUtilsKt.parseDateSlash(nextItem));
                                                            nextOriginalUnavailableCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                                            if (Intrinsics.areEqual(AppUtilsKt.formatDateSlash(nextOriginalUnavailableCalendar.getTime()), AppUtilsKt.formatDateSlash(cc.getTime()))) {
                                                                isDayOriginal = true;
                                                            }
                                                        }
                                                        if (!isDayOriginal) {
                                                            isNextAvailable = false;
                                                        }
                                                    } else {
                                                        isNextAvailable = false;
                                                    }
                                                }
                                            }

                                            // The tag and cc are compared as slash strings after
                                            // the holiday scan, so the tapped day itself is also
                                            // tested before the loop ends.
                                            if (Intrinsics.areEqual(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString(), AppUtilsKt.formatDateSlash(cc.getTime()))) {
                                                break;
                                            }
                                            count += 1;
                                        }
                                        // If the walk failed, nothing changes and the handler is
                                        // not called. On success the tapped day becomes the end.
                                        // Booking gets true and no redraw, so the grid keeps its
                                        // start-only look until buildCalendar runs again; other
                                        // types get false and a redraw showing the range.
                                        if (isNextAvailable) {
                                            AvailableDates.endDate = AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString());
                                            if (Intrinsics.areEqual(type, "booking")) {
                                                completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, true);
                                            } else {
                                                completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                                buildCalendar(selectedDate, dateTimeMode);
                                            }
                                        }
                                    }
                                } else if (AvailableDates.startDate == null) {
                                    // First tap: the tapped day becomes the start and any end is
                                    // cleared. The redraw then narrows the open days to the
                                    // start's window.
                                    AvailableDates.startDate = AppUtilsKt.parseDateSlash(((TextView) layout.findViewById(R.id.txt_date)).getTag().toString());
                                    AvailableDates.endDate = null;
                                    completionHandler.invoke(AvailableDates.startDate, AvailableDates.endDate, false);
                                    buildCalendar(selectedDate, dateTimeMode);
                                }
                            }
                        });

                        // Cells are added in column order, so column j holds weekday j, Monday
                        // first, matching firstDayNumber.
                        lnHoriMain.addView(layout);
                    }

                    // lnCalendarDay is read again for each finished row; if it is null at that
                    // point, the call throws instead of dropping the row.
                    LinearLayout viewCalendar = lnCalendarDay;
                    if (viewCalendar != null) {
                        viewCalendar.addView(lnHoriMain);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("lnCalendarDay");
                        throw null;
                    }
                }
            }
        } else {
            // lnCalendarDay was never assigned. This call throws.
            Intrinsics.throwUninitializedPropertyAccessException("lnCalendarDay");
        }
    }


    /**
     * Gives a day inside the chosen range its look: hides the selection card, sets the range text
     * colour, and enables the cell again, undoing any earlier markUnavailable.
     */
    public final void markRangeDate(View layout) {
        CardView cardView = layout.findViewById(R.id.card_date_selected);
        Intrinsics.checkNotNullExpressionValue(cardView, "view.card_date_selected");
        cardView.setVisibility(View.GONE);
        TextView txtDate = layout.findViewById(R.id.txt_date);
        txtDate.setTextColor(Color.parseColor("#275799"));
        LinearLayout datePickerMain = layout.findViewById(R.id.ln_date);
        Intrinsics.checkNotNullExpressionValue(datePickerMain, "view.ln_date");
        datePickerMain.setEnabled(true);
    }

    /**
     * Used for days in both blackoutDates and bookedDates: the peak icon, the spacer and the
     * super-peak icon are all made visible.
     */
    public final void showSuperPeakDate(View view) {
        ImageView imgPeak = view.findViewById(R.id.img_peak_date);
        imgPeak.setVisibility(View.VISIBLE);
        RelativeLayout rlPeakSpace = view.findViewById(R.id.rlt_peak_space);
        rlPeakSpace.setVisibility(View.VISIBLE);
        ImageView imgSuperPeak = view.findViewById(R.id.img_super_peak_date);
        Intrinsics.checkNotNullExpressionValue(imgSuperPeak, "view.img_super_peak_date");
        imgSuperPeak.setVisibility(View.VISIBLE);
    }

    /**
     * Used for days only in blackoutDates: leaves the peak icon visible and hides the spacer and
     * the super-peak icon.
     */
    public final void hideSuperPeakDate(View view) {
        ImageView imgPeak = view.findViewById(R.id.img_peak_date);
        imgPeak.setVisibility(View.VISIBLE);
        RelativeLayout rlPeakSpace = view.findViewById(R.id.rlt_peak_space);
        rlPeakSpace.setVisibility(View.GONE);
        ImageView imgSuperPeak = view.findViewById(R.id.img_super_peak_date);
        Intrinsics.checkNotNullExpressionValue(imgSuperPeak, "view.img_super_peak_date");
        imgSuperPeak.setVisibility(View.GONE);
    }

    /**
     * Selected look for the start and end days: shows the card behind the number with white text,
     * and re-enables the cell so a chosen day can be tapped again; tapping the pending start
     * clears it.
     */
    public final void markSelectedDate(View layout) {
        CardView cardView = layout.findViewById(R.id.card_date_selected);
        Intrinsics.checkNotNullExpressionValue(cardView, "view.card_date_selected");
        cardView.setVisibility(View.VISIBLE);
        TextView txtDate = layout.findViewById(R.id.txt_date);
        txtDate.setTextColor(Color.WHITE);

        LinearLayout llDate = layout.findViewById(R.id.ln_date);
        Intrinsics.checkNotNullExpressionValue(llDate, "view.ln_date");
        llDate.setEnabled(true);
    }

    /**
     * Used for days only in bookedDates: only the super-peak icon shows, and the peak icon and
     * spacer are hidden. Cells are freshly inflated on each build, so none of these helpers has to
     * undo an earlier draw.
     */
    public final void showSuperPeakOnly(View layout) {
        ImageView imgPeak = layout.findViewById(R.id.img_peak_date);
        imgPeak.setVisibility(View.GONE);
        RelativeLayout rlPeakSpace = layout.findViewById(R.id.rlt_peak_space);
        rlPeakSpace.setVisibility(View.GONE);
        ImageView imgSuperPeak = layout.findViewById(R.id.img_super_peak_date);
        Intrinsics.checkNotNullExpressionValue(imgSuperPeak, "view.img_super_peak_date");
        imgSuperPeak.setVisibility(View.VISIBLE);
    }

    /**
     * Greys the number and disables the cell so taps do not reach its listener. It leaves the
     * selection card alone, and a later markSelectedDate or markRangeDate on the same cell enables
     * it again.
     */
    public final void markUnavailable(View layout) {
        TextView txtDate = layout.findViewById(R.id.txt_date);
        txtDate.setTextColor(Color.parseColor("#898989"));
        LinearLayout llDate = layout.findViewById(R.id.ln_date);
        Intrinsics.checkNotNullExpressionValue(llDate, "view.ln_date");
        llDate.setEnabled(false);
    }
}
