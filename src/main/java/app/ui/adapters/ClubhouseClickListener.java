/*
 * Opens the clubhouse screen for the item at a fixed position in a ClubhouseAdapter2's list,
 * starting ClubhouseActivity from that adapter's activity with the item's id and a flag marking
 * the launch as coming from home.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;

public final class ClubhouseClickListener implements View.OnClickListener {
    public final ClubhouseAdapter2 adapter;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, ClubhouseActivity.class);
        intent.putExtra("isFromHome", true);
        intent.putExtra("clubhouseID", this.adapter.list.get(this.position).getId());
        this.adapter.activity.startActivity(intent);
    }

    public ClubhouseClickListener(ClubhouseAdapter2 clubhouseAdapter2, int i) {
        this.adapter = clubhouseAdapter2;
        this.position = i;
    }
}
