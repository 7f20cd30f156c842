/*
 * Opens the villa screen for the tapped home item, passing the item's id as "villaID" and
 * "isFromHome" set to true. The activity and villa list are read from the adapter at tap time.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.villa.VillaActivity;

public final class VillaClickListener implements View.OnClickListener {

    public final HomeVillaAdapter adapter;
    public final int position;

    public VillaClickListener(HomeVillaAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        Intent intent = new Intent(adapter.activity, VillaActivity.class);
        intent.putExtra("isFromHome", true);
        intent.putExtra("villaID", adapter.villas.get(position).getId());
        adapter.activity.startActivity(intent);
    }
}
