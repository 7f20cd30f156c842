/*
 * Same one-second countdown pattern as the booking expiry runnable, applied to the fragment's
 * poolExpiry. Each run shows the remaining time as hours:minutes:seconds in the swimming pool
 * expiry text view, then reposts itself on poolHandler.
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

public final class SwimmingPoolCountdownRunnable implements Runnable {
   public final VillaAccessFragment fragment;

   public SwimmingPoolCountdownRunnable(VillaAccessFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      Date now = AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeLocal(LocalDateTime.now()));
      String seconds;
      long diff;
      long minutes;
      StringBuilder text;
      TextView expiryText;
      try {
         // getTime values are in milliseconds, so diff is the remaining time in ms. A past expiry
         // gives a negative value, which the branch below handles the same as zero.
         diff = AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeMdy(AppUtilsKt.parseDateTimeSeconds(this.fragment.poolExpiry))).getTime() - now.getTime();
      } catch (Exception e) {
         // only parse failures are handled here, anything else propagates
         if (!(e instanceof ParseException)) {
            throw e;
         }
         e.printStackTrace();
         diff = 0L;
      }

      if (diff > 0L) {
         // The seconds come from formatting diff with a seconds-only pattern. For 90500 ms this
         // gives 30, with minutes 1 and hours 0, so the label shows 00:01:30.
         seconds = (new SimpleDateFormat("ss", Locale.US)).format(diff);
         minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
         diff = TimeUnit.MILLISECONDS.toHours(diff);
         String remaining = (new StringBuilder(String.format(Locale.getDefault(), "%1$02d", Long.valueOf(diff)).toString())).append(":").append(String.format(Locale.getDefault(), "%1$02d", Long.valueOf(minutes)).toString()).append(":").append(seconds).toString();
         View root = this.fragment.getView();
         // A missing fragment view or text view only skips the label update; the repost below
         // still runs.
         if (root != null) {
            expiryText = (TextView)root.findViewById(R.id.txt_swimming_pool_expiry_time);
            if (expiryText != null) {
               text = new StringBuilder(" ");
               expiryText.setText(text.append(remaining).toString());
            }
         }
      } else {
         View root = this.fragment.getView();
         if (root != null) {
            expiryText = (TextView)root.findViewById(R.id.txt_swimming_pool_expiry_time);
            if (expiryText != null) {
               text = new StringBuilder(" ");
               expiryText.setText(text.append("00:00:00").toString());
            }
         }
      }

      Handler handler = this.fragment.poolHandler;
      handler.postDelayed(this, 1000L);
   }
}
