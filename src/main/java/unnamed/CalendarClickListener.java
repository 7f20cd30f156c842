/*
 * Handles the two buttons of a CustomScrollCalendar and works directly on its date fields and its
 * month and day lists. Index 0 closes the picker. If no temporary end date exists, it first
 * restores the temporary range from the committed start and end, then recomputes each day's
 * selected and disabled flags and refreshes the day adapter. Index 1 clears all four date fields,
 * unselects every day and refreshes. Both branches must run on the thread that owns the adapter,
 * since each calls notifyDataSetChanged.
 */
package unnamed;

import app.util.AppUtilsKt;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.models.DateData;
import com.galvovik.hometeamns.utility.CustomScrollCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class CalendarClickListener implements View.OnClickListener {
    public final int index;
    public final Object calendar;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            // The recompute runs only when the temporary range is open (no end chosen). A finished
            // temporary range is left as it is, and the close listener below is called either way.
            if (((CustomScrollCalendar) this.calendar).getTempEndDate() == null) {
                ((CustomScrollCalendar) this.calendar).setTempStartDate(((CustomScrollCalendar) this.calendar).getStartDate());
                ((CustomScrollCalendar) this.calendar).setTempEndDate(((CustomScrollCalendar) this.calendar).getEndDate());
                // Field 5 is Calendar.DATE, so this is the cutoff day: today plus advanceBooking
                // plus one. For example, with advanceBooking 7 on the 10th, the cutoff is the
                // 18th.
                Calendar instance2 = Calendar.getInstance();
                instance2.setTime(new Date());
                instance2.add(5, ((CustomScrollCalendar) this.calendar).getAdvanceBooking() + 1);
                int size3 = ((CustomScrollCalendar) this.calendar).calendarMonths.size();
                for (int i4 = 0; i4 < size3; i4++) {
                    List<DateData> dayList2 = ((CustomScrollCalendar) this.calendar).calendarMonths.get(i4).getDayList();
                    int size4 = dayList2.size();
                    for (int i5 = 0; i5 < size4; i5++) {
                        // Cells whose fullDate is an empty string are only unselected. They are
                        // never parsed, which keeps parseDateSlash away from them.
                        if (Objects.equals(dayList2.get(i5).getFullDate(), "")) {
                            dayList2.get(i5).setSelected(false);
                        } else {
                            DateData dateData = dayList2.get(i5);
                            // selected when it is an end of the range or lies strictly inside it
                            boolean z = false;
                            // The middle test runs only when both ends are set, and before and
                            // after exclude the ends themselves. For example, with a range 01/03
                            // to 05/03, day 03/03 matches the inside test, while 01/03 and 05/03
                            // match the equality tests.
                            if (Objects.equals(dayList2.get(i5).getFullDate(), ((CustomScrollCalendar) this.calendar).getTempStartDate()) || Objects.equals(dayList2.get(i5).getFullDate(), ((CustomScrollCalendar) this.calendar).getTempEndDate()) || (((CustomScrollCalendar) this.calendar).getTempStartDate() != null && ((CustomScrollCalendar) this.calendar).getTempEndDate() != null && AppUtilsKt.parseDateSlash(((CustomScrollCalendar) this.calendar).getTempStartDate()).before(AppUtilsKt.parseDateSlash(dayList2.get(i5).getFullDate())) && AppUtilsKt.parseDateSlash(((CustomScrollCalendar) this.calendar).getTempEndDate()).after(AppUtilsKt.parseDateSlash(dayList2.get(i5).getFullDate())))) {
                                z = true;
                            }
                            dateData.setSelected(z);
                            // An advanceBooking of -1 skips all disable handling, so every
                            // disabled flag keeps its earlier value.
                            if (((CustomScrollCalendar) this.calendar).getAdvanceBooking() != -1) {
                                Calendar instance3 = Calendar.getInstance();
                                // This gives the last day reachable from the start: start plus
                                // rangeDays minus one. For example, start 01/03 with rangeDays 5
                                // gives 05/03. Without a start, instance3 keeps the current time
                                // and is not read below.
                                if (((CustomScrollCalendar) this.calendar).getTempStartDate() != null) {
                                    instance3.setTime(AppUtilsKt.parseDateSlash(((CustomScrollCalendar) this.calendar).getTempStartDate()));
                                    instance3.add(5, ((CustomScrollCalendar) this.calendar).getRangeDays() - 1);
                                }
                                String fullDate2 = dayList2.get(i5).getFullDate();
                                Date time2 = instance2.getTime();
                                // The match is by string equality, so it depends on
                                // formatDateSlash producing the same text as fullDate.
                                if (Objects.equals(fullDate2, AppUtilsKt.formatDateSlash(time2))) {
                                    // This runs before the range check below, which overwrites the
                                    // flag for any day that is not initially disabled.
                                    dayList2.get(i5).setDisable(true);
                                }
                                // Days flagged as initially disabled keep their disabled state
                                // through every path here.
                                if (!dayList2.get(i5).isInitialDisable()) {
                                    if (((CustomScrollCalendar) this.calendar).getTempStartDate() == null || ((CustomScrollCalendar) this.calendar).getTempEndDate() == null) {
                                        // The flag is set only while exactly a start is chosen:
                                        // days before the start or after start plus rangeDays
                                        // minus one become disabled. With no start, the expression
                                        // is false and every such day is enabled.
                                        dayList2.get(i5).setDisable((((CustomScrollCalendar) this.calendar).getTempStartDate() != null && AppUtilsKt.parseDateSlash(dayList2.get(i5).getFullDate()).before(AppUtilsKt.parseDateSlash(((CustomScrollCalendar) this.calendar).getTempStartDate()))) || (((CustomScrollCalendar) this.calendar).getTempStartDate() != null && AppUtilsKt.parseDateSlash(dayList2.get(i5).getFullDate()).after(AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(instance3.getTime())))));
                                    } else {
                                        // Once both ends are chosen, every day that is not
                                        // initially disabled becomes selectable again.
                                        dayList2.get(i5).setDisable(false);
                                    }
                                }
                            }
                        }
                    }
                }
                RecyclerView.Adapter<?> monthDayForEachMonthAdapter2 = ((CustomScrollCalendar) this.calendar).calendarMonthDayAdapter;
                if (monthDayForEachMonthAdapter2 != null) {
                    // A null adapter is skipped, so calling this before the calendar builds its
                    // adapter changes the data without a redraw.
                    monthDayForEachMonthAdapter2.notifyDataSetChanged();
                }
            }
            CustomScrollCalendar.OnCloseListener onCloseListener = ((CustomScrollCalendar) this.calendar).getOnCloseListener();
            if (onCloseListener != null) {
                onCloseListener.onClose((CustomScrollCalendar) this.calendar);
            }
        } else if (i == 1) {
            ((CustomScrollCalendar) this.calendar).setTempStartDate(null);
            ((CustomScrollCalendar) this.calendar).setTempEndDate(null);
            ((CustomScrollCalendar) this.calendar).setStartDate(null);
            ((CustomScrollCalendar) this.calendar).setEndDate(null);
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            // This is the same cutoff as in the close branch: today plus advanceBooking plus one
            // days.
            instance.add(5, ((CustomScrollCalendar) this.calendar).getAdvanceBooking() + 1);
            int size = ((CustomScrollCalendar) this.calendar).calendarMonths.size();
            for (int i2 = 0; i2 < size; i2++) {
                List<DateData> dayList = ((CustomScrollCalendar) this.calendar).calendarMonths.get(i2).getDayList();
                int size2 = dayList.size();
                for (int i3 = 0; i3 < size2; i3++) {
                    dayList.get(i3).setSelected(false);
                    // Clearing never re-enables a day. It only disables the cutoff day, so flags
                    // set by earlier range picks stay as they were.
                    if (((CustomScrollCalendar) this.calendar).getAdvanceBooking() != -1 && !Objects.equals(dayList.get(i3).getFullDate(), "")) {
                        String fullDate = dayList.get(i3).getFullDate();
                        Date time = instance.getTime();
                        if (Objects.equals(fullDate, AppUtilsKt.formatDateSlash(time))) {
                            dayList.get(i3).setDisable(true);
                        }
                    }
                }
            }
            RecyclerView.Adapter<?> monthDayForEachMonthAdapter = ((CustomScrollCalendar) this.calendar).calendarMonthDayAdapter;
            if (monthDayForEachMonthAdapter != null) {
                monthDayForEachMonthAdapter.notifyDataSetChanged();
            }
        } else {
            // Any index other than 0 or 1 ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public CalendarClickListener(int i, Object obj) {
        this.index = i;
        this.calendar = obj;
    }
}
