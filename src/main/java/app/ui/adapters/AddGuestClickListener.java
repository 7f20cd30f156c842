/*
 * Opens GuestDetailsActivity in "add" mode on click, sending the controller's guest array as text,
 * its booking id, guest access token and module. Every value is read from the controller at click
 * time, so the screen gets whatever the controller holds at that moment, not what it held when
 * this listener was built.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.villa.access.GuestDetailsActivity;

public final class AddGuestClickListener implements View.OnClickListener {
    public final ShareAccessAdapter controller;

    public AddGuestClickListener(ShareAccessAdapter shareAccessAdapter) {
        this.controller = shareAccessAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.controller.activity, GuestDetailsActivity.class);
        intent.putExtra("action", "add");
        intent.putExtra("guest_array", this.controller.guestArray.toString());
        intent.putExtra("booking_id", this.controller.bookingId);
        intent.putExtra("guest_access_token", this.controller.guestAccessToken);
        intent.putExtra("module", this.controller.module);
        this.controller.activity.startActivity(intent);
    }
}
