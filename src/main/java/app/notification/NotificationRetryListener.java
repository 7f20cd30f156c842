package app.notification;

import android.view.View;

import com.galvovik.hometeamns.view.notification.NotificationsActivity;

/**
 * Retry click: only calls b() on the activity's p_2.
 */
public final class NotificationRetryListener implements View.OnClickListener {
  public final NotificationsActivity activity;

  @Override
  public final void onClick(View it) {
    activity.p_2.b();
  }

  public NotificationRetryListener(NotificationsActivity activity) {
    this.activity = activity;
  }

}
