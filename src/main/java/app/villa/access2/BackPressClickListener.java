/*
 * Click handler that runs back handling on the activity hosting the map fragment, as if the system
 * back button were pressed.
 */
package app.villa.access2;

import android.view.View;

public final class BackPressClickListener implements View.OnClickListener {
   public final ViewMapFragment fragment;

   public BackPressClickListener(ViewMapFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      this.fragment.requireActivity().onBackPressed();
   }
}
