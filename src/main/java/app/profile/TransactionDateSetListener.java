/*
 * Applies a date picked in the transaction-history screen to either the start or the end of the
 * range. pickerType "start" selects the start, and any other value selects the end. Each date view
 * holds a readable date as its text and an ISO string as its tag, and the tag is read back to
 * compare with the opposite bound. A pick that would put the end before the start shows an alert
 * and changes nothing. Otherwise the view is updated and fetchTransactions() is called.
 */
package app.profile;

import kotlin.jvm.internal.Intrinsics;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.profile.TransactionHistoryActivity;

import java.util.Calendar;
import java.util.Date;

import app.util.AppUtilsKt;

public final class TransactionDateSetListener implements DatePickerDialog.OnDateSetListener {
  public final TransactionHistoryActivity activity;
  public final String pickerType;

  @Override
  public final void onDateSet(DatePicker datePicker, final int year, int month, int day) {

    ///set date
    final Calendar pickedDateTime = Calendar.getInstance();
    // Only the day, month and year are replaced, so the current time of day is kept. The month
    // comes from DatePicker and is 0-based, which matches Calendar.MONTH.
    pickedDateTime.set(Calendar.DAY_OF_MONTH, day);
    pickedDateTime.set(Calendar.MONTH, month);
    pickedDateTime.set(Calendar.YEAR, year);

    Intrinsics.checkNotNullExpressionValue(pickedDateTime, "pickedDateTime");
    final Date startDate = pickedDateTime.getTime();
    Intrinsics.checkNotNullExpressionValue(startDate, "pickedDateTime.time");
    // The readable day-month text is shown in the view. The ISO string below becomes the view's
    // tag.
    final String pickedDate = AppUtilsKt.formatDayMonth(startDate);

    final Date pickedTime = pickedDateTime.getTime();
    Intrinsics.checkNotNullExpressionValue(pickedTime, "pickedDateTime.time");
    final String isoDate = AppUtilsKt.formatIso(pickedTime);

    final TextView txtStartDate = (TextView) activity
        .findCachedViewById(R.id.txt_transaction_start_date);
    Intrinsics.checkNotNullExpressionValue(txtStartDate, "txt_transaction_start_date");
    // Both date views must already carry a tag, because a null tag would throw here.
    final String selectedStartDate = txtStartDate.getTag().toString();
    final TextView txtEndDate = (TextView) activity
        .findCachedViewById(R.id.txt_transaction_end_date);
    Intrinsics.checkNotNullExpressionValue(txtEndDate, "txt_transaction_end_date");
    final String selectedEndDate = txtEndDate.getTag().toString();

    final TextView dateView;
    if (Intrinsics.areEqual(pickerType, "start")) {
      final Date startNewDate = AppUtilsKt.parseIsoDate(isoDate);
      final Date endNewDate = AppUtilsKt.parseIsoDate(selectedEndDate);
      final long diff = endNewDate.getTime() - startNewDate.getTime();
      // A start picked after the stored end gives a negative difference. For example, a start of
      // 10 March against an end of 5 March is rejected. A difference of zero is accepted.
      if (diff < 0) {
        GlobalFunctionKt.showDismissableAlert(
            activity, "",
            "End date cannot be earlier than the start date."
        );
      } else {
        final TextView txtStartDate1 = (TextView) activity
            .findCachedViewById(R.id.txt_transaction_start_date);
        Intrinsics.checkNotNullExpressionValue(txtStartDate1, "txt_transaction_start_date");
        txtStartDate1.setText(pickedDate);
        dateView = (TextView) activity
            .findCachedViewById(R.id.txt_transaction_start_date);
        Intrinsics.checkNotNullExpressionValue(dateView, "txt_transaction_start_date");
        dateView.setTag(isoDate);
        // Transactions are refetched only for an accepted date, after both the text and the tag
        // are updated.
        activity.fetchTransactions();
      }
    } else {
      Date startDate1 = AppUtilsKt.parseIsoDate(selectedStartDate);
      Date newDate = AppUtilsKt.parseIsoDate(isoDate);
      // For the end picker, the new end is compared with the stored start tag. The alert text is
      // the same in both branches.
      final long diff = newDate.getTime() - startDate1.getTime();
      if (diff < 0) {
        GlobalFunctionKt.showDismissableAlert(
            activity, "",
            "End date cannot be earlier than the start date."
        );
      } else {
        final TextView txtEndDate1 = (TextView) activity
            .findCachedViewById(R.id.txt_transaction_end_date);
        Intrinsics.checkNotNullExpressionValue(txtEndDate1, "txt_transaction_end_date");
        txtEndDate1.setText(pickedDate);
        dateView = (TextView) activity
            .findCachedViewById(R.id.txt_transaction_end_date);
        Intrinsics.checkNotNullExpressionValue(dateView, "txt_transaction_end_date");
        dateView.setTag(isoDate);
        activity.fetchTransactions();
      }
    }
  }

  public TransactionDateSetListener(TransactionHistoryActivity activity, String pickerType) {
    this.activity = activity;
    this.pickerType = pickerType;
  }

}
