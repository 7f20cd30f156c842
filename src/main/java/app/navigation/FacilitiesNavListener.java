/*
 * Maps bottom-bar taps on the facilities screen to actions. The facilities item reloads the
 * screen's data in place. Clubhouse and front-line start their activities. Events opens
 * WebViewActivity with a fixed URL, title and module tag. Any tapped item, known or not, returns
 * true and so shows as selected.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.galvovik.hometeamns.R;
import com.google.android.material.navigation.NavigationBarView;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

// Bottom navigation handler for the facilities screen
public final class FacilitiesNavListener implements NavigationBarView.OnItemSelectedListener {
    public final FacilitiesActivity facilitiesActivity;
    public final Activity activity;

    public FacilitiesNavListener(FacilitiesActivity facilitiesActivity, Activity activity) {
        this.facilitiesActivity = facilitiesActivity;
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reselecting the current screen refreshes its data instead of starting a new
            // activity.
            case R.id.bottom_facilities: {
                // The reloads run in this order: facilities, then clubhouses, then categories.
                facilitiesActivity.loadFacilities();
                facilitiesActivity.loadClubhouses();
                facilitiesActivity.loadCategories();
                return true;
            }
            case R.id.bottom_clubhouse: {
                // Launched from activity without flags, so each tap adds a new instance.
                Intent i = new Intent(activity, ClubhouseActivity.class);
                activity.startActivity(i);
                return true;
            }
            case R.id.bottom_frontline: {
                Intent i = new Intent(activity, FrontLineMagazineActivity.class);
                activity.startActivity(i);
                return true;
            }
            case R.id.bottom_events: {
                Intent i = new Intent(activity, WebViewActivity.class);
                // The extra keys and values match those the magazine screen's listener sends for
                // events.
                i.putExtra("firebase_module", "event");
                i.putExtra("title", activity.getString(R.string.events));
                i.putExtra("url", "https://www.club-events.example/events/");
                activity.startActivity(i);
                return true;
            }
            default:
                // Unknown item ids do nothing but are still reported as handled.
                return true;
        }
    }
}
