/*
 * Handles a month picked in a date dialog on the points screen. A start pick becomes the first day
 * of that month; any other picker type becomes the month's last day. The result is checked against
 * the opposite bound, which is held as an ISO string in the other text view's tag. If accepted, it
 * is written back as a short month-year label plus an ISO tag, and the transaction list is fetched
 * again. Both tags are read on every pick, so each view needs a tag before the dialog opens.
 */
package app.points;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.points.MyPointsActivity;

import java.util.Calendar;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PointsDateListener implements DatePickerDialog.OnDateSetListener {

    public final MyPointsActivity activity;
    /**
     * Only the exact value "start" selects the start-date branch; every other value, including
     * null, is handled as the end date.
     */
    public final String pickerType;

    public PointsDateListener(final MyPointsActivity activity, final String pickerType) {
        this.activity = activity;
        this.pickerType = pickerType;
    }

    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
        // The dialog's day argument is never used; only month and year reach the calendar.
        final Calendar pickedDateTime = Calendar.getInstance();
        // Day is set to 1 before month and year so a large current day cannot roll over: on the
        // 31st, picking February would otherwise land in March.
        pickedDateTime.set(Calendar.DATE, 1);

        pickedDateTime.set(Calendar.MONTH, month);
        pickedDateTime.set(Calendar.YEAR, year);
        final String startDate = ((TextView) activity.findViewById(R.id.txt_points_start_date)).getTag().toString();
        final String endDate = ((TextView) activity.findViewById(R.id.txt_points_end_date)).getTag().toString();

        final String monthYear;

        final String isoDate;
        if (Intrinsics.areEqual(pickerType, "start")) {
            pickedDateTime.set(Calendar.DATE, 1);
            monthYear = AppUtilsKt.formatMonthShortYear(pickedDateTime.getTime());
            isoDate = AppUtilsKt.formatIso(pickedDateTime.getTime());
            // A start later than the stored end gives a negative end − start difference, e.g.
            // start Mar 1 against end Feb 28.
            if ((AppUtilsKt.parseIsoDate(endDate).getTime() - AppUtilsKt.parseIsoDate(isoDate).getTime()) < 0) {
                GlobalFunctionKt.showDismissableAlert(
                        activity,  "",
                        "End date cannot be earlier than the start date."
                );
                // Returning here leaves both labels and tags unchanged and skips the refresh.
                return;
            }
            ((TextView) activity.findViewById(R.id.txt_points_start_date)).setText(monthYear);
            ((TextView) activity.findViewById(R.id.txt_points_start_date)).setTag(isoDate);
        } else {
            // End takes the month's last day, e.g. 29 for February in a leap year, so the range
            // runs to that month's end.
            pickedDateTime.set(Calendar.DATE, pickedDateTime.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthYear = AppUtilsKt.formatMonthShortYear(pickedDateTime.getTime());
            isoDate = AppUtilsKt.formatIso(pickedDateTime.getTime());
            if ((AppUtilsKt.parseIsoDate(isoDate).getTime() - AppUtilsKt.parseIsoDate(startDate).getTime()) < 0) {
                GlobalFunctionKt.showDismissableAlert(
                        activity,  "",
                        "End date cannot be earlier than the start date."
                );
                return;
            }
            ((TextView) activity.findViewById(R.id.txt_points_end_date)).setText(monthYear);
            ((TextView) activity.findViewById(R.id.txt_points_end_date)).setTag(isoDate);
        }
        // Reached only after an accepted pick, so the reload uses the tags just updated.
        activity.getPointTransactionAPI(activity);
    }
}
