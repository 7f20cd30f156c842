/*
 * Receives location updates for HomeActivity. It writes the newest fix's coordinates to the
 * activity and removes the activity's registered location callback from the fused client. It then
 * fetches the home page with flag true. Removing the callback ends the periodic request that was
 * registered with it.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.galvovik.hometeamns.view.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLocationCallback extends LocationCallback {

    public final HomeActivity activity;

    public HomeLocationCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onLocationResult(LocationResult p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        HomeActivity homeActivity = this.activity;
        // getLastLocation() is the most recent fix in the result. Each of the two reads is checked
        // by Kotlin's intrinsics, which throw a NullPointerException if it is null.
        Location lastLocation = p0.getLastLocation();
        Intrinsics.checkNotNullExpressionValue(lastLocation, "p0.lastLocation");
        homeActivity.setLatitude(lastLocation.getLatitude());
        HomeActivity homeActivity2 = this.activity;
        Location lastLocation2 = p0.getLastLocation();
        Intrinsics.checkNotNullExpressionValue(lastLocation2, "p0.lastLocation");
        homeActivity2.setLongitude(lastLocation2.getLongitude());
        HomeActivity homeActivity3 = this.activity;
        FusedLocationProviderClient fusedLocationProviderClient = homeActivity3.fusedLocationClient;
        if (fusedLocationProviderClient != null) {
            LocationCallback locationCallback = homeActivity3.getLocationCallback();
            if (locationCallback != null) {
                try {
                    if (fusedLocationProviderClient != null) {
                        Intrinsics.checkNotNull(locationCallback);
                        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mFusedLocationProviderClient");
                        throw null;
                    }
                } catch (SecurityException e) {
                    // A SecurityException from removal is only printed, and the page fetch below
                    // still runs.
                    e.printStackTrace();
                }
            }
        }
        // Flag true is passed once both coordinates are set, as on the cached-fix path of the
        // last-location listener.
        HomeActivity.fetchHomePage(this.activity, true);
    }
}
