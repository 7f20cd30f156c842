package app.notification;

import android.view.View;

import com.galvovik.hometeamns.utility.ResponsiveScrollView;
import com.galvovik.hometeamns.view.notification.NotificationsActivity;

import x2.h.b.d;

public final class NotificationScrollListener implements ResponsiveScrollView.BottomChangedListener {
  public final NotificationsActivity activity;

  @Override
  public void onBottomReached(final View view) {
    d.e(view, "view");

    // currentPage is advanced before the fetch. Once hasMorePages is false, reaching the bottom
    // does nothing.
    if (this.activity.hasMorePages) {
      this.activity.currentPage++;
      this.activity.fetchNotifications();
    }
  }

  public NotificationScrollListener(final NotificationsActivity activity) {
    this.activity = activity;
  }
}
