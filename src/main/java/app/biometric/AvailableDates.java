/*
 * Holds shared booking-date settings in static fields and finds the next selectable day for the
 * date picker. findNextAvailableDate starts from today, or tomorrow from 18:00 on, and steps one
 * day at a time past dates found in the given blackout list. Of the fields, only maxDaysAhead is
 * read by the code here; it bounds the search.
 */
package app.biometric;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.util.AppUtilsKt;

public final class AvailableDates {

    public static Date startDate;
    public static Date endDate;
    public static int defaultCount = 1;
    public static int maxDaysAhead;
    public static String[] blackoutDates = new String[0];
    public static String[] bookedDates = new String[0];
    public static String[] holidays = new String[0];
    public static final String[] dayInitials = {"M", "T", "W", "T", "F", "S", "S"};

    // Returns the first date not in the given list, or null once the last bookable day is reached
    public static final Date findNextAvailableDate(String[] blackoutD) {

        // The search starts from the current time, so the result depends on when it is called.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        String h = AppUtilsKt.formatHour(c.getTime());

        // formatHour must return a numeric hour string, since parseInt throws otherwise; for
        // example at 19:30 the hour 19 is 18 or more, so today is skipped.
        if (Integer.parseInt(h) >= 18) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        Calendar maxC = Calendar.getInstance();
        maxC.setTime(new Date());
        // Upper bound for the search: today plus maxDaysAhead, measured from now and not from the
        // shifted start day.
        maxC.add(Calendar.DATE, maxDaysAhead);

        boolean found = !AppUtilsKt.contains(blackoutD, AppUtilsKt.formatDateSlash(c.getTime()));
        String m;

        while (!found) {
            c.add(Calendar.DAY_OF_YEAR, 1);
            m = AppUtilsKt.formatMonthYear(c.getTime());
            // Dates are compared as slash-formatted strings, so the list entries must be in the
            // same format.
            if (!AppUtilsKt.contains(blackoutD, AppUtilsKt.formatDateSlash(c.getTime()))) {
                found = true;
            } else if (Objects.equals(AppUtilsKt.formatMonthYear(maxC.getTime()), m)
                    && maxC.get(Calendar.DATE) == c.get(Calendar.DATE)) {
                break;
            }
        }

        // The result is rebuilt by parseDateSlash from the formatted date text, not returned as
        // c.getTime().
        return found ? AppUtilsKt.parseDateSlash(AppUtilsKt.formatDateSlash(c.getTime())) : null;

    }

}
