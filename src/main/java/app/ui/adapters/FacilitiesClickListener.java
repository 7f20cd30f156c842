/*
 * Launches WebViewActivity for the facility at a bound position, reading the activity and facility
 * list straight from FacilitiesAdapter3's fields.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FacilitiesClickListener implements View.OnClickListener {
    public final FacilitiesAdapter3 adapter;
    public final int position;

    public FacilitiesClickListener(FacilitiesAdapter3 facilitiesAdapter3, int i) {
        this.adapter = facilitiesAdapter3;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, WebViewActivity.class);
        // The fixed values "facilities" and "booking" are sent along with the title string
        // resource and the facility's detail value, which goes out as "url".
        intent.putExtra("firebase_module", "facilities");
        intent.putExtra("title", this.adapter.activity.getString(R.string.facilities_services));
        intent.putExtra("url", this.adapter.facilities.get(this.position).getDetail());
        intent.putExtra("module", "booking");
        this.adapter.activity.startActivity(intent);
    }
}
