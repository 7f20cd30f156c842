/*
 * Shows a list of bookings in a RecyclerView, one item_my_booking card per entry, with a look
 * chosen by the adapter-wide type string. The holder caches the card's child views once.
 * onBindViewHolder fills the texts from the booking at that position and, unless type is
 * "completed", wires the reschedule button to a RescheduleClickListener that carries this adapter
 * and the position. The list is kept as passed in, so the caller must notify the adapter after
 * changing it.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.MyBookingData;

import java.util.List;

public final class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {
    public final Activity activity;
    public final List<MyBookingData> bookings;
    /**
     * One type applies to every row: "completed" styles all rows as finished with no reschedule
     * action, and any other value, including null, gives the active style.
     */
    public final String type;

    /**
     * Looks up each child view once per inflated row so that binding does not repeat findViewById;
     * every id used here must exist in item_my_booking.
     */
    public static final class BookingViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public View divider;
        public final TextView dateText;
        public final TextView dateTimeText;
        public final TextView titleText;
        public final TextView checkInText;
        public final TextView checkOutText;
        public final RelativeLayout rescheduleLayout;
        public final TextView rescheduleText;
        public final View itemView;

        public BookingViewHolder(View view) {
            super(view);
            this.itemView = view;
            View findViewById = view.findViewById(R.id.txt_booking_date);
            this.dateText = (TextView) findViewById;
            this.dateTimeText = view.findViewById(R.id.txt_booking_date_time);
            this.titleText = view.findViewById(R.id.txt_booking_title);
            this.checkInText = view.findViewById(R.id.txt_booking_check_in);
            this.checkOutText = view.findViewById(R.id.txt_booking_check_out);
            this.rescheduleLayout = view.findViewById(R.id.rlt_reschedule);
            this.card = view.findViewById(R.id.card_my_booking);
            this.rescheduleText = view.findViewById(R.id.txt_reschedule);
            View findViewById9 = view.findViewById(R.id.view_my_booking);
            this.divider = findViewById9;
        }
    }

    public BookingAdapter(List<MyBookingData> list, Activity activity, String str) {
        this.bookings = list;
        this.activity = activity;
        this.type = str;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.bookings.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BookingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own params apply.
        return new BookingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_booking, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(BookingViewHolder bookingViewHolder, int i) {
        bookingViewHolder.dateText.setText(this.bookings.get(i).getDate());
        bookingViewHolder.dateTimeText.setText(this.bookings.get(i).getDateTime());
        bookingViewHolder.titleText.setText(this.bookings.get(i).getTitle());
        bookingViewHolder.checkInText.setText(this.bookings.get(i).getCheckIn());
        // The check-out line is shown only when its text is non-empty; for example, a check-out of
        // "" has length 0, z becomes false and the view is set GONE.
        boolean z = true;
        if (this.bookings.get(i).getCheckOut().length() <= 0) {
            z = false;
        }
        if (z) {
            bookingViewHolder.checkOutText.setText(this.bookings.get(i).getCheckOut());
            // VISIBLE is set explicitly because a recycled holder may have been hidden by an
            // earlier row with no check-out.
            bookingViewHolder.checkOutText.setVisibility(View.VISIBLE);
        } else {
            bookingViewHolder.checkOutText.setVisibility(View.GONE);
        }
        // Completed bookings are greyed out and cannot be rescheduled
        if ("completed".equals(this.type)) {
            bookingViewHolder.card.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            bookingViewHolder.dateText.setTextColor(Color.parseColor("#7C7D7E"));
            bookingViewHolder.dateTimeText.setTextColor(Color.parseColor("#7C7D7E"));
            bookingViewHolder.titleText.setTextColor(Color.parseColor("#7C7D7E"));
            bookingViewHolder.rescheduleLayout.setBackgroundResource(R.drawable.bg_reschedule_button_disable);
            bookingViewHolder.rescheduleText.setTextColor(Color.parseColor("#BFBFBF"));
            // The divider is shown only in the completed style and hidden again in the active
            // branch below.
            bookingViewHolder.divider.setVisibility(View.VISIBLE);
            // Returning here skips the active styling and the reschedule click listener that
            // follow.
            return;
        }
        // The active branch resets every property the completed branch changes, because a holder
        // can move between rows.
        bookingViewHolder.card.setCardBackgroundColor(-1);
        bookingViewHolder.dateText.setTextColor(Color.parseColor("#FFBB00"));
        bookingViewHolder.dateTimeText.setTextColor(Color.parseColor("#FFBB00"));
        bookingViewHolder.titleText.setTextColor(-16777216);
        bookingViewHolder.rescheduleLayout.setBackgroundResource(R.drawable.bg_reschedule_button);
        bookingViewHolder.rescheduleText.setTextColor(Color.parseColor("#FF7F3D"));
        bookingViewHolder.divider.setVisibility(View.GONE);
        // The listener keeps the bind-time position i, which it later uses to read that booking's
        // id and dates.
        bookingViewHolder.rescheduleLayout.setOnClickListener(new RescheduleClickListener(this, i));
    }
}
