/*
 * Refreshes the reschedule screen's countdown each second. It subtracts now from the activity's
 * expiry time and writes minutes and seconds, or "00:00", to the time-left view. It then posts
 * itself again on the activity's handler. Unlike the promotion ticker, the expiry string is parsed
 * directly, so it must already be in the format parseTimeMdy reads.
 */
package app.reschedule;

import app.util.AppUtilsKt;

import android.os.Handler;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.reschedule.RescheduleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class RescheduleCountdownTicker implements Runnable {

    public final RescheduleActivity activity;

    public RescheduleCountdownTicker(final RescheduleActivity activity) {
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
            // A ParseException leaves the difference at 0, so the view shows "00:00".
            differenceMillis = (AppUtilsKt.parseTimeMdy(activity.getExpiryTime()).getTime() - now.getTime());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if (differenceMillis > 0) {
            // Only the seconds field of the difference is kept; with total minutes, 61500 ms
            // displays "01:01".
            final String seconds = new SimpleDateFormat("ss", Locale.US).format(differenceMillis);
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceMillis);
            final TextView timeLeftView = (TextView) activity.findCachedViewById(R.id.txt_time_left);
            timeLeftView.setText(String.format(Locale.getDefault(), "%1$02d", minutes) + ":" + seconds);
        } else {
            ((TextView) activity.findCachedViewById(R.id.txt_time_left)).setText("00:00");
        }

        Handler handler = activity.getHandler();

        // checkNotNull throws if the activity has no handler, so it must exist before the first
        // run.
        Intrinsics.checkNotNull(handler);
        handler.postDelayed(this, 1000);
    }
}
