/*
 * Handles taps on a clubhouse category row. It reads the category id at the stored position from
 * the activity's categories list and starts the matching outside action with data the activity
 * already holds: map navigation, a 360 view page, an email composer or the phone dialer. The
 * activity's fields are read at click time, not at construction, so later changes to them are
 * picked up. Each action is skipped silently when its value is empty or is the literal text
 * "null".
 */
package app.clubhouse.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ClubhouseActionClickListener implements View.OnClickListener {

    public final ClubhouseActivity activity;
    /**
     * Row index into activity.categories; it is looked up on every click, so it must still be in
     * range when the row is tapped.
     */
    public final int position;

    public ClubhouseActionClickListener(ClubhouseActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (activity.categories.get(position).getId()) {
            case 0:
                // Both coordinates must be present; if either is empty or "null", the click ends
                // with no action.
                if (!(Intrinsics.areEqual(activity.latitude, "null") || Intrinsics.areEqual(activity.latitude, "")) && !(Intrinsics.areEqual(activity.longitude, "null") || Intrinsics.areEqual(activity.longitude, ""))) {
                    // For example, latitude "1.35" and longitude "103.8" give
                    // "google.navigation:q=1.35,103.8".
                    Uri mapIntentUri = Uri.parse("google.navigation:q=" + activity.latitude + ',' + activity.longitude);
                    Intent mapIntent = new Intent("android.intent.action.VIEW", mapIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // Because the intent is pinned to the Google Maps package, it only launches if
                    // that app can handle it; otherwise the tap does nothing.
                    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(mapIntent);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 1:
                if (!(Intrinsics.areEqual(activity.view360Url, "") || Intrinsics.areEqual(activity.view360Url, "null"))) {
                    Intent intent__360view = new Intent(activity, WebViewActivity.class);
                    intent__360view.putExtra("firebase_module", "360-View");
                    intent__360view.putExtra("title", "360-View");
                    intent__360view.putExtra("url", activity.view360Url);
                    activity.startActivity(intent__360view);
                    return;
                }
                return;
            case 2:
                if (!Intrinsics.areEqual(activity.email, "") && !Intrinsics.areEqual(activity.email, "null")) {
                    // Uri.fromParts puts the address in the mailto part, and the chooser asks the
                    // user to pick an email app each time.
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", activity.email, null));
                    ClubhouseActivity clubhouseActivity = activity;
                    clubhouseActivity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                    return;
                }
                return;
            case 3:
                if (!Intrinsics.areEqual(activity.contact, "") && !Intrinsics.areEqual(activity.contact, "null")) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent2 = new Intent("android.intent.action.DIAL");
                    intent2.setData(Uri.parse("tel:" + activity.contact));
                    ClubhouseActivity clubhouseActivity2 = activity;
                    clubhouseActivity2.startActivity(intent2);
                    return;
                }
                return;
            // Ids other than 0 to 3 fall through and do nothing.
            default:
        }
    }
}
