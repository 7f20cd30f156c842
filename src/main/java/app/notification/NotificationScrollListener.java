/*
 * Handles the scroll view's bottom-reached event for the notifications screen by asking the
 * activity for the next page. The request happens only while the activity reports that more pages
 * exist.
 */
package app.notification;

import android.view.View;

import com.galvovik.hometeamns.utility.ResponsiveScrollView;
import com.galvovik.hometeamns.view.notification.NotificationsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationScrollListener implements ResponsiveScrollView.BottomChangedListener {
  public final NotificationsActivity activity;

  @Override
  public void onBottomReached(final View view) {
    Intrinsics.checkNotNullParameter(view, "view");

    // Without more pages the event is ignored. The page counter is advanced before
    // fetchNotifications() is called, so that fetch runs with the new page number.
    if (this.activity.getHasMorePages()) {
      this.activity.setCurrentPage(this.activity.getCurrentPage() + 1);
      this.activity.fetchNotifications();
    }
  }

  public NotificationScrollListener(final NotificationsActivity activity) {
    this.activity = activity;
  }
}
