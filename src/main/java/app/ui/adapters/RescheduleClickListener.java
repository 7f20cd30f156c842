/*
 * Opens RescheduleActivity for one booking, passing its id and its check-in and check-out dates as
 * extras. The booking is read from the adapter's list at click time using the position saved at
 * bind, so the list must still hold an entry at that index.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.reschedule.RescheduleActivity;

public final class RescheduleClickListener implements View.OnClickListener {
    public final BookingAdapter adapter;
    public final int position;

    public RescheduleClickListener(BookingAdapter bookingAdapter, int i) {
        this.adapter = bookingAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, RescheduleActivity.class);
        intent.putExtra("bookingID", this.adapter.bookings.get(this.position).getId());
        intent.putExtra("checkInDate", this.adapter.bookings.get(this.position).getCheckInDate());
        intent.putExtra("checkOutDate", this.adapter.bookings.get(this.position).getCheckOutDate());
        this.adapter.activity.startActivity(intent);
    }
}
