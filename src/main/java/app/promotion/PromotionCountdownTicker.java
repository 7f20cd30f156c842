/*
 * Updates the promotion's remaining time once per second. Each run subtracts the current local
 * time from the activity's expiryTime and writes "mm:ss" or "00:00" into the time-left view. It
 * then posts itself again on the activity's handler. The loop keeps going until this runnable is
 * removed from that handler, and the handler must be non-null on every run.
 */
package app.promotion;

import app.util.AppUtilsKt;

import android.os.Handler;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class PromotionCountdownTicker implements Runnable {

    public final PromotionCPActivity activity;

    public PromotionCountdownTicker(final PromotionCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Date now = AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeLocal(LocalDateTime.now()));

        long differenceMillis = 0;
        try {
            // The parser may throw ParseException without declaring it.
            if (false) {
                throw (ParseException) null;
            }
            // The expiry is parsed with seconds, formatted, and parsed again so it goes through
            // the same parser as the current time.
            differenceMillis = (AppUtilsKt.parseTimeMdy(AppUtilsKt.formatTimeMdy(AppUtilsKt.parseDateTimeSeconds(activity.expiryTime))).getTime() - now.getTime());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // A parse failure leaves the difference at 0, which displays "00:00".
        if (differenceMillis > 0) {
            // Formatting the difference as an instant keeps only its seconds field, e.g. 125000 ms
            // gives "05"; minutes are the full count, so that value shows "02:05".
            final String seconds = new SimpleDateFormat("ss", Locale.US).format(differenceMillis);
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceMillis);
            final TextView timeLeftView = (TextView) activity.findCachedViewById(R.id.txt_time_left);
            timeLeftView.setText(String.format(Locale.getDefault(), "%1$02d", minutes) + ":" + seconds);
        } else {
            ((TextView) activity.findCachedViewById(R.id.txt_time_left)).setText("00:00");
        }

        Handler handler = activity.handler;

        Intrinsics.checkNotNull(handler);
        // Reposting happens on both branches, so ticking continues at one-second steps even after
        // zero.
        handler.postDelayed(this, 1000);
    }
}
