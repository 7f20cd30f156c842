/*
 * Opens Google Maps navigation to the clubhouse coordinates held by the activity when the map
 * control is tapped. It uses the same empty and "null" checks and the same URI form as category 0
 * of ClubhouseActionClickListener.
 */
package app.clubhouse.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ClubhouseMapsClickListener implements View.OnClickListener {

    public final ClubhouseActivity activity;

    public ClubhouseMapsClickListener(ClubhouseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!(Intrinsics.areEqual(activity.latitude, "null") || Intrinsics.areEqual(activity.latitude, "")) && !(Intrinsics.areEqual(activity.longitude, "null") || Intrinsics.areEqual(activity.longitude, ""))) {
            Uri mapIntentUri = Uri.parse("google.navigation:q=" + activity.latitude + ',' + activity.longitude);
            Intent mapIntent = new Intent("android.intent.action.VIEW", mapIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // If Google Maps is not installed or cannot handle the URI, resolveActivity returns
            // null and the tap is ignored.
            if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(mapIntent);
            }
        }
    }
}
