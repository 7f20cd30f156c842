/*
 * Maps bottom-bar taps on the magazine screen to actions. The front-line item reloads the magazine
 * home data in place. Facilities and clubhouse start their activities. Events opens
 * WebViewActivity with a fixed URL, title and module tag. context launches the screens and
 * supplies strings, while magazineActivity only receives the reload.
 */
package app.frontline;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

// Bottom navigation handler for the magazine screen
public final class FrontLineNavListener implements NavigationBarView.OnItemSelectedListener {
    public final FrontLineMagazineActivity magazineActivity;
    public final Activity context;

    public FrontLineNavListener(FrontLineMagazineActivity magazineActivity, Activity context) {
        this.magazineActivity = magazineActivity;
        this.context = context;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Every branch returns true, which tells NavigationBarView to show the tapped item as
        // selected.
        switch (item.getItemId()) {
            case R.id.bottom_frontline: {
                // Tapping the current screen's own item re-fetches data instead of starting
                // another activity.
                magazineActivity.getMagazineHomeAPI();
                return true;
            }
            case R.id.bottom_facilities: {
                // No flags are set, so each tap pushes a new activity instance on the back stack.
                Intent i = new Intent(context, FacilitiesActivity.class);
                context.startActivity(i);
                return true;
            }
            case R.id.bottom_clubhouse: {
                Intent i = new Intent(context, ClubhouseActivity.class);
                context.startActivity(i);
                return true;
            }
            case R.id.bottom_events: {
                Intent i = new Intent(context, WebViewActivity.class);
                // These extra keys must match the ones WebViewActivity reads.
                i.putExtra("firebase_module", "event");
                i.putExtra("title", context.getString(R.string.events));
                i.putExtra("url", "https://www.club-events.example/events/");
                context.startActivity(i);
                return true;
            }
            default:
                // Unknown ids still return true, so the item is marked selected even though
                // nothing happens.
                return true;
        }
    }
}
