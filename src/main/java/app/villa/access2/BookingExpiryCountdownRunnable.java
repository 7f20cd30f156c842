/*
 * Self-rescheduling countdown for the fragment's villa door expiry. Each run subtracts the current
 * time from the parsed expiry and writes the remainder as hours:minutes:seconds into the booking
 * expiry text view, or 00:00:00 once the remainder is not positive. It then posts itself on the
 * fragment's villaDoorHandler to run again one second later.
 */
package app.villa.access2;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.AppUtilsKt;

public final class BookingExpiryCountdownRunnable implements Runnable {
   public final VillaAccessFragment fragment;

   public BookingExpiryCountdownRunnable(VillaAccessFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      // The current time goes through formatTimeLocal and then parseTimeMdy, so both operands of
      // the subtraction come out of the same parser.
      Date now = AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeLocal(LocalDateTime.now()));
      String seconds;
      long diff;
      long minutes;
      StringBuilder text;
      TextView expiryText;
      try {
         diff = AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeMdy(AppUtilsKt.parseDateTimeSeconds(this.fragment.villaDoorExpiry))).getTime() - now.getTime();
      } catch (Exception e) {
         // only parse failures are handled here, anything else propagates
         if (!(e instanceof ParseException)) {
            throw e;
         }
         e.printStackTrace();
         // An unparsable expiry counts as zero time remaining, so the label shows 00:00:00 and the
         // ticking goes on.
         diff = 0L;
      }

      if (diff > 0L) {
         seconds = (new SimpleDateFormat("ss", Locale.US)).format(diff);
         TimeUnit unit = TimeUnit.MILLISECONDS;
         minutes = unit.toMinutes(diff) % 60;
         diff = unit.toHours(diff);
         // Example: 3725000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 05, shown as
         // 01:02:05. Hours do not wrap at 24, so 26 hours shows as 26.
         String remaining = (new StringBuilder(String.format(Locale.getDefault(), "%1$02d", Long.valueOf(diff)).toString())).append(":").append(String.format(Locale.getDefault(), "%1$02d", Long.valueOf(minutes)).toString()).append(":").append(seconds).toString();
         View root = this.fragment.getView();
         if (root != null) {
            expiryText = (TextView)root.findViewById(R.id.txt_booking_details_expiry_time);
            if (expiryText != null) {
               text = new StringBuilder(" ");
               expiryText.setText(text.append(remaining).toString());
            }
         }
      } else {
         View root = this.fragment.getView();
         if (root != null) {
            expiryText = (TextView)root.findViewById(R.id.txt_booking_details_expiry_time);
            if (expiryText != null) {
               text = new StringBuilder(" ");
               expiryText.setText(text.append("00:00:00").toString());
            }
         }
      }

      Handler handler = this.fragment.villaDoorHandler;
      // Because the repost is unconditional, the countdown repeats every second until its
      // callbacks are removed from this handler.
      handler.postDelayed(this, 1000L);
   }
}
