/*
 * Switches the booking screen between its upcoming and past-record tabs. Each click restyles both
 * tab cards and both labels on the host activity, stores the chosen filter string, then calls
 * setupMyBookingData to reload the list. Mode 0 selects upcoming and mode 1 selects past records.
 * The colour field is applied only to the label of the tab being selected. The filter is stored
 * before the reload is triggered.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;

public final class BookingTabClickListener implements View.OnClickListener {
    /**
     * Chooses the tab: 0 for upcoming, 1 for past records. Any other value reaches throw null in
     * onClick, which raises a NullPointerException.
     */
    public final int mode;
    public final int color;
    /**
     * Cast to MyBookingActivity on every use, so it must be that activity or onClick throws
     * ClassCastException.
     */
    public final Object host;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Upcoming selected: its card gets the #275799 background and its label gets the
            // caller's colour. The past-record card and label drop to the #F0F0F0 / #9F9F9F pair.
            case 0: {
                ((CardView) ((MyBookingActivity) this.host).findCachedViewById(R.id.card_upcoming)).setCardBackgroundColor(Color.parseColor("#275799"));
                ((CardView) ((MyBookingActivity) this.host).findCachedViewById(R.id.card_past_record)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
                ((TextView) ((MyBookingActivity) this.host).findCachedViewById(R.id.txt_upcoming)).setTextColor(this.color);
                ((TextView) ((MyBookingActivity) this.host).findCachedViewById(R.id.txt_past_record)).setTextColor(Color.parseColor("#9F9F9F"));
                ((MyBookingActivity) this.host).setSelectedFilter("upcoming");
                ((MyBookingActivity) this.host).setupMyBookingData();
                break;
            }
            // Mirror of mode 0: the past-record card and label take the highlight, and the
            // upcoming card and label take the #F0F0F0 / #9F9F9F pair.
            case 1: {
                ((CardView) ((MyBookingActivity) this.host).findCachedViewById(R.id.card_upcoming)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
                ((CardView) ((MyBookingActivity) this.host).findCachedViewById(R.id.card_past_record)).setCardBackgroundColor(Color.parseColor("#275799"));
                ((TextView) ((MyBookingActivity) this.host).findCachedViewById(R.id.txt_upcoming)).setTextColor(Color.parseColor("#9F9F9F"));
                ((TextView) ((MyBookingActivity) this.host).findCachedViewById(R.id.txt_past_record)).setTextColor(this.color);
                ((MyBookingActivity) this.host).setSelectedFilter("past_record");
                ((MyBookingActivity) this.host).setupMyBookingData();
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public BookingTabClickListener(int mode, int color, Object host) {
        this.mode = mode;
        this.color = color;
        this.host = host;
    }
}
