/*
 * Opens the web view screen when a facility row is tapped. The link comes from the adapter's
 * facilities list at the position captured when the listener was built.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FacilitiesClickListener2 implements View.OnClickListener {
   public final FacilitiesAdapter2 adapter;
   public final int position;

   @Override
   public final void onClick(View it) {
      Intent intent = new Intent(adapter.activity, WebViewActivity.class);
      intent.putExtra("firebase_module", "facilities");
      intent.putExtra("title", adapter.activity.getString(R.string.facilities_services));
      // The position is fixed at construction, so the list must still hold that index when the tap
      // arrives.
      intent.putExtra("url", adapter.facilities.get(position).getUrl());
      intent.putExtra("module", "booking");
      adapter.activity.startActivity(intent);
   }

   public FacilitiesClickListener2(FacilitiesAdapter2 adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
