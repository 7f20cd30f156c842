/*
 * Leaves the invitation-sent screen for a home screen: the guest home activity when the activity's
 * isGuest flag is set, otherwise the regular home activity.
 */
package app.villa.access;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.villa.access.InvitationSentActivity;

public final class HomeNavigationListener implements View.OnClickListener {
   public final InvitationSentActivity activity;

   public HomeNavigationListener(InvitationSentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      Intent intent;
      if (this.activity.isGuest) {
         intent = new Intent(this.activity, GuestHomeActivity.class);
      } else {
         intent = new Intent(this.activity, HomeActivity.class);
      }

      // The raw numeric flag value is added before launch; FacilitiesNavigationListener adds the
      // same value.
      intent.addFlags(335577088);
      this.activity.startActivity(intent);
   }
}
