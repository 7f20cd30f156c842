/*
 * Opens DMCardFullScreenActivity for one card, passing the card's image and info strings as the
 * extras "imageURL" and "info", read from the adapter's list at the position captured when the row
 * was bound.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.profile.DMCardFullScreenActivity;

public final class DmCardClickListener implements View.OnClickListener {
    public final DmCardAdapter adapter;
    public final int position;

    public DmCardClickListener(DmCardAdapter dmCardAdapter, int i) {
        this.adapter = dmCardAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, DMCardFullScreenActivity.class);
        intent.putExtra("imageURL", this.adapter.cards.get(this.position).getImage());
        intent.putExtra("info", this.adapter.cards.get(this.position).getInfo());
        this.adapter.activity.startActivity(intent);
    }
}
