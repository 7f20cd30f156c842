/*
 * Starts one of four screens when an item in a bottom navigation bar is picked: clubhouse,
 * facilities, the front line magazine activity, or an events page shown in a web view. Each branch
 * first clears the login activity's from-villa flag, then launches from the supplied activity.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;

public final class BottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final Activity activity;
    public final LoginActivity loginActivity;

    public BottomNavListener(LoginActivity loginActivity, Activity activity) {
        this.loginActivity = loginActivity;
        this.activity = activity;
    }

    // handles a bottom navigation item selection
    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Items are matched by menu id. An id outside the four leaves the flag untouched and
        // starts nothing.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.bottom_clubhouse) {
            this.loginActivity.setFromVilla(false);
            this.activity.startActivity(new Intent(this.activity, ClubhouseActivity.class));
        } else if (itemId == R.id.bottom_facilities) {
            this.loginActivity.setFromVilla(false);
            this.activity.startActivity(new Intent(this.activity, FacilitiesActivity.class));
        } else if (itemId == R.id.bottom_frontline) {
            this.loginActivity.setFromVilla(false);
            this.activity.startActivity(new Intent(this.activity, FrontLineMagazineActivity.class));
        } else if (itemId == R.id.bottom_events) {
            this.loginActivity.setFromVilla(false);
            // The web view receives a module key, a localized title and the events address as
            // string extras.
            Intent eventsIntent = new Intent(this.activity, WebViewActivity.class);
            eventsIntent.putExtra("firebase_module", "event");
            eventsIntent.putExtra("title", this.activity.getString(R.string.events));
            eventsIntent.putExtra("url", "https://www.club.example/events/");
            this.activity.startActivity(eventsIntent);
        }
        // Returning true for every item, matched or not, tells the navigation bar to show that
        // item as selected.
        return true;
    }
}
