/*
 * Handles the back buttons and the two tabs of MyBookingActivity, with one instance per button and
 * the mode fixed at construction. Each tab branch restyles both tab labels and both indicators so
 * that only one tab looks selected. It then hides the empty-state layout that belongs to the other
 * tab and calls selectTab with "facilities" or "villa_access". The toolbar back branch uses the
 * activity's booking type and guest state to choose between opening the home screen and a plain
 * back press.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MyBookingTabListener implements View.OnClickListener {
    public final int mode;
    public final Object activity;

    public MyBookingTabListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // mode picks the button: 0 toolbar back, 1 back, 2 facilities tab, 3 villa access tab
        switch (mode) {
            case 0:
                // The home screen is opened only for a non-guest whose booking type is not
                // "booking"; for example, booking type "booking" always leads to onBackPressed,
                // and so does any guest.
                if (!Intrinsics.areEqual(((MyBookingActivity) this.activity).getBookingType(), "booking") && !((MyBookingActivity) this.activity).isGuest()) {
                    Intent intent = new Intent((MyBookingActivity) this.activity, HomeActivity.class);
                    intent.putExtra("isDrawerOpen", true);
                    intent.addFlags(335577088);
                    ((MyBookingActivity) this.activity).startActivity(intent);
                    return;
                }
                ((MyBookingActivity) this.activity).onBackPressed();
                return;
            // The plain back button always uses the activity's own back handling.
            case 1:
                ((MyBookingActivity) this.activity).onBackPressed();
                return;
            // The selected tab gets the highlight colour, the bold font and a visible indicator,
            // while the other tab gets the dark colour, the medium font and an INVISIBLE
            // indicator, which unlike GONE still takes up its space.
            case 2:
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_facilities)).setTextColor(Color.parseColor("#FF7F3D"));
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_facilities)).setTypeface(((MyBookingActivity) this.activity).getResources().getFont(R.font.helvetica_neue_bold), 0);
                View facilitiesIndicator = ((MyBookingActivity) this.activity).findCachedViewById(R.id.view_my_booking_facilities);
                Intrinsics.checkNotNullExpressionValue(facilitiesIndicator, "view_my_booking_facilities");
                facilitiesIndicator.setVisibility(View.VISIBLE);
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_villa_access)).setTextColor(Color.parseColor("#282828"));
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_villa_access)).setTypeface(((MyBookingActivity) this.activity).getResources().getFont(R.font.helvetica_neue_medium), 0);
                View villaAccessIndicator = ((MyBookingActivity) this.activity).findCachedViewById(R.id.view_my_booking_villa_access);
                Intrinsics.checkNotNullExpressionValue(villaAccessIndicator, "view_my_booking_villa_access");
                villaAccessIndicator.setVisibility(View.INVISIBLE);
                // The no-villa-access message belongs to the other tab, so it is hidden before
                // switching; the facilities tab's own empty-state layout is not touched here.
                LinearLayout linearLayout = (LinearLayout) ((MyBookingActivity) this.activity).findCachedViewById(R.id.ln_no_villa_access);
                Intrinsics.checkNotNullExpressionValue(linearLayout, "ln_no_villa_access");
                linearLayout.setVisibility(View.GONE);
                ((MyBookingActivity) this.activity).selectTab("facilities");
                return;
            // This branch mirrors the facilities branch with the two tabs' roles swapped.
            case 3:
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_facilities)).setTextColor(Color.parseColor("#282828"));
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_facilities)).setTypeface(((MyBookingActivity) this.activity).getResources().getFont(R.font.helvetica_neue_medium), 0);
                View facilitiesTabIndicator = ((MyBookingActivity) this.activity).findCachedViewById(R.id.view_my_booking_facilities);
                Intrinsics.checkNotNullExpressionValue(facilitiesTabIndicator, "view_my_booking_facilities");
                facilitiesTabIndicator.setVisibility(View.INVISIBLE);
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_villa_access)).setTextColor(Color.parseColor("#FF7F3D"));
                ((TextView) ((MyBookingActivity) this.activity).findCachedViewById(R.id.txt_my_booking_villa_access)).setTypeface(((MyBookingActivity) this.activity).getResources().getFont(R.font.helvetica_neue_bold), 0);
                View villaAccessTabIndicator = ((MyBookingActivity) this.activity).findCachedViewById(R.id.view_my_booking_villa_access);
                Intrinsics.checkNotNullExpressionValue(villaAccessTabIndicator, "view_my_booking_villa_access");
                villaAccessTabIndicator.setVisibility(View.VISIBLE);
                // The no-facility-booking message belongs to the facilities tab, so it is hidden
                // before switching.
                LinearLayout noFacilityLayout = (LinearLayout) ((MyBookingActivity) this.activity).findCachedViewById(R.id.ln_no_facility_booking);
                Intrinsics.checkNotNullExpressionValue(noFacilityLayout, "ln_no_facility_booking");
                noFacilityLayout.setVisibility(View.GONE);
                ((MyBookingActivity) this.activity).selectTab("villa_access");
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
