/*
 * Forwards the close button's click on the full-screen card screen to the same back handling that
 * the system back key uses.
 */
package app.profile;

import android.view.View;

import com.galvovik.hometeamns.view.profile.DMCardFullScreenActivity;

/**
 * Close click: only runs the activity's back handling (onBackPressed).
 */
public final class DMCardFullScreenClickListener implements View.OnClickListener {
  public final DMCardFullScreenActivity activity;

  @Override
  public final void onClick(View it) {
    activity.onBackPressed();
  }

  public DMCardFullScreenClickListener(DMCardFullScreenActivity activity) {
    this.activity = activity;
  }

}
