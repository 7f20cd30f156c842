/*
 * Routes clicks on the facilities screen to one of five actions chosen by mode: going home, going
 * back, toggling the info bar, closing it, or opening the booking list. Modes 2 and 3 use the
 * host's refreshPending flag as the record of whether the info bar and its image are shown. Both
 * views are always shown or hidden together with the flag, which keeps the flag accurate. Any mode
 * outside 0 to 4 reaches throw null.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;

public final class FacilitiesInfoClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Logged-in users go to HomeActivity and guests go to GuestHomeActivity. Both
                // intents get the same flag set before launch.
                Intent intent;
                if (!SharedPrefManager.Companion.getInstance((FacilitiesActivity) this.host).isLoggedIn()) {
                    intent = new Intent((FacilitiesActivity) this.host, GuestHomeActivity.class);
                } else {
                    intent = new Intent((FacilitiesActivity) this.host, HomeActivity.class);
                }
                intent.addFlags(0x14008000);
                ((FacilitiesActivity) this.host).startActivity(intent);
                break;
            }
            case 1: {
                ((FacilitiesActivity) this.host).onBackPressed();
                break;
            }
            // Toggle: when the bar is shown (flag true), clear the flag and hide both views;
            // otherwise set the flag and show both views. Two taps return to the starting state.
            case 2: {
                if (((FacilitiesActivity) this.host).refreshPending) {
                    ((FacilitiesActivity) this.host).refreshPending = false;
                    RelativeLayout relativeLayout = (RelativeLayout) ((FacilitiesActivity) this.host).findCachedViewById(R.id.rlt_facilities_info_bar);
                    relativeLayout.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) ((FacilitiesActivity) this.host).findCachedViewById(R.id.img_facilities_info_bar);
                    imageView.setVisibility(View.GONE);
                    break;
                }
                ((FacilitiesActivity) this.host).refreshPending = true;
                RelativeLayout relativeLayout = (RelativeLayout) ((FacilitiesActivity) this.host).findCachedViewById(R.id.rlt_facilities_info_bar);
                relativeLayout.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) ((FacilitiesActivity) this.host).findCachedViewById(R.id.img_facilities_info_bar);
                imageView.setVisibility(View.VISIBLE);
                break;
            }
            // Close-only variant: hides the bar when it is showing and does nothing when it is
            // already hidden, so it never opens the bar.
            case 3: {
                if (((FacilitiesActivity) this.host).refreshPending) {
                    ((FacilitiesActivity) this.host).refreshPending = false;
                    RelativeLayout relativeLayout = (RelativeLayout) ((FacilitiesActivity) this.host).findCachedViewById(R.id.rlt_facilities_info_bar);
                    relativeLayout.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) ((FacilitiesActivity) this.host).findCachedViewById(R.id.img_facilities_info_bar);
                    imageView.setVisibility(View.GONE);
                }
                break;
            }
            case 4: {
                // Opens MyBookingActivity tagged with type "facilities". Unlike mode 0, no intent
                // flags are added.
                Intent intent = new Intent((FacilitiesActivity) this.host, MyBookingActivity.class);
                intent.putExtra("type", "facilities");
                ((FacilitiesActivity) this.host).startActivity(intent);
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public FacilitiesInfoClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }
}
