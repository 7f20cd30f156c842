/*
 * Opens GuestDetailsActivity in "edit" mode for one guest row. It sends the same extras as adding
 * a guest, plus the bound row position under "index". All controller values are read at click
 * time, while the position is fixed when the listener is created.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.villa.access.GuestDetailsActivity;

public final class EditGuestClickListener implements View.OnClickListener {
    public final ShareAccessAdapter controller;
    public final int position;

    public EditGuestClickListener(ShareAccessAdapter shareAccessAdapter, int i) {
        this.controller = shareAccessAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.controller.activity, GuestDetailsActivity.class);
        intent.putExtra("action", "edit");
        intent.putExtra("guest_array", this.controller.guestArray.toString());
        intent.putExtra("booking_id", this.controller.bookingId);
        intent.putExtra("index", this.position);
        intent.putExtra("guest_access_token", this.controller.guestAccessToken);
        intent.putExtra("module", this.controller.module);
        this.controller.activity.startActivity(intent);
    }
}
