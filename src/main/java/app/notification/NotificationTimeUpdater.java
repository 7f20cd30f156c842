/*
 * Refreshes the relative age text of each notification. Calling run() once posts an inner task to
 * the main looper. That task rewrites every item's date text through setDate and redraws all rows
 * through the activity's adapter. It then re-posts itself on the activity's main handler after
 * getRefreshDelayMs(), so the refresh keeps repeating at that interval. The outer runnable is only
 * needed to start this loop.
 */
package app.notification;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.view.notification.NotificationsActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationTimeUpdater implements Runnable {
  public final NotificationsActivity activity;

  public NotificationTimeUpdater(final NotificationsActivity activity) {
    this.activity = activity;
  }

  // refreshes the relative time of every notification on the main thread and reschedules itself
  @Override
  public final void run() {
    (new Handler(Looper.getMainLooper())).post((Runnable)(new Runnable() {
      @Override
      public void run() {
        // With an empty list, the rewrite and the redraw are both skipped, but the re-post at the
        // end still runs.
        if (NotificationTimeUpdater.this.activity.getNotifications().size() > 0) {
          int size = NotificationTimeUpdater.this.activity.getNotifications().size();
          for (int i = 0; i < size; i++) {
            try {
              if (false) {
                throw (ParseException) null;
              }
              Calendar c1 = Calendar.getInstance();
              Intrinsics.checkNotNullExpressionValue(c1, "c1");
              // The stored full date is parsed, formatted to ISO and parsed again before it goes
              // into the calendar.
              c1.setTime(AppUtilsKt.parseIsoDate(AppUtilsKt.formatIso(AppUtilsKt.parseDateTimeSeconds(
                  NotificationTimeUpdater.this.activity.getNotifications().get(i).getFullDate()))));
              Calendar today = Calendar.getInstance();
              Intrinsics.checkNotNullExpressionValue(today, "today");
              today.setTime(new Date());
              Date c1Time = c1.getTime();
              Intrinsics.checkNotNullExpressionValue(c1Time, "c1.time");
              Date notificationDate = AppUtilsKt.parseIsoDate(AppUtilsKt.formatIso(c1Time));
              Date todayTime = today.getTime();
              Intrinsics.checkNotNullExpressionValue(todayTime, "today.time");
              // The current time goes through the same formatIso/parseIsoDate round trip as the
              // notification time before subtracting. The millisecond difference is then cut to
              // whole seconds by integer division.
              long elapsed = (AppUtilsKt.parseIsoDate(AppUtilsKt.formatIso(todayTime)).getTime() - notificationDate.getTime()) / 1000;
              String dateText;
              // The thresholds cascade with integer division. For example, 4000 s is above 59 and
              // becomes 66 min; 66 is above 59 and becomes 1 hr; 1 is not above 23, giving "1 hr
              // ago". 90000 s becomes 1500 min, then 25 hr, and falls through to the formatted
              // date. A future date gives a negative count, which stays in the seconds branch.
              if (elapsed > (long)59) {
                elapsed /= (long)60;
                if (elapsed > (long)59) {
                  elapsed /= (long)60;
                  if (elapsed > (long)23) {
                    // At 24 whole hours or more, the text is the notification's own date in the
                    // short-year format instead of an age.
                    dateText = AppUtilsKt.formatDateShortYear(AppUtilsKt.parseDateTimeSeconds(
                        NotificationTimeUpdater.this.activity.getNotifications().get(i).getFullDate()));
                  } else {
                    StringBuilder hoursBuilder = new StringBuilder();
                    hoursBuilder.append(elapsed);
                    hoursBuilder.append(" hr ago");
                    dateText = hoursBuilder.toString();
                  }
                } else {
                  StringBuilder minutesBuilder = new StringBuilder();
                  minutesBuilder.append(elapsed);
                  minutesBuilder.append(" min ago");
                  dateText = minutesBuilder.toString();
                }
              } else {
                StringBuilder secondsBuilder = new StringBuilder();
                secondsBuilder.append(elapsed);
                secondsBuilder.append(" sec ago");
                dateText = secondsBuilder.toString();
              }

              // Only the display text is replaced. getFullDate() stays the source for the next
              // pass.
              NotificationTimeUpdater.this.activity.getNotifications().get(i).setDate(dateText);
            } catch (ParseException e) {
              // A date that fails to parse skips only that item. The loop continues, and that item
              // keeps its previous text.
              e.printStackTrace();
            }
          }

          // If the adapter was never assigned, this throws, ending the pass before the re-post
          // below, so the refresh loop stops.
          RecyclerView.Adapter adapter = NotificationTimeUpdater.this.activity.notificationAdapter;
          if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationAdapter");
            throw null;
          }
          adapter.notifyDataSetChanged();
        }

        NotificationsActivity notificationsActivity = NotificationTimeUpdater.this.activity;
        // Here this is the inner Runnable, so only the inner task repeats. The outer run() is not
        // posted again.
        notificationsActivity.getMainHandler().postDelayed(this, notificationsActivity.getRefreshDelayMs());
      }
    }));
  }
}
