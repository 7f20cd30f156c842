package app.notification;

import android.view.View;

import com.galvovik.hometeamns.view.notification.NotificationsActivity;

/**
 * Back click: only hands the press to the activity's onBackPressed().
 */
public final class NotificationRetryListener implements View.OnClickListener {
  public final NotificationsActivity activity;

  @Override
  public final void onClick(View it) {
    activity.onBackPressed();
  }

  public NotificationRetryListener(NotificationsActivity activity) {
    this.activity = activity;
  }

}
