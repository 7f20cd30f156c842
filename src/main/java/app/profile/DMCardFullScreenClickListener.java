package app.profile;

import android.view.View;

import com.galvovik.hometeamns.view.profile.DMCardFullScreenActivity;

/**
 * Close click: only calls b() on the activity's p_2.
 */
public final class DMCardFullScreenClickListener implements View.OnClickListener {
  public final DMCardFullScreenActivity activity;

  @Override
  public final void onClick(View it) {
    activity.p_2.b();
  }

  public DMCardFullScreenClickListener(DMCardFullScreenActivity activity) {
    this.activity = activity;
  }

}
