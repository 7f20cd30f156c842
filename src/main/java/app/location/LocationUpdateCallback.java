/*
 * Receives periodic location updates for GlobalApp and writes the newest fix's latitude and
 * longitude into the app's fields. It then removes the app's registered location callback from the
 * fused client, so the periodic request made with that callback stops after a delivered result. A
 * missing client or callback skips only the removal.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.galvovik.hometeamns.GlobalApp;


public final class LocationUpdateCallback extends LocationCallback {

    public final GlobalApp app;

    public LocationUpdateCallback(GlobalApp app) {
        this.app = app;
    }

    @Override
    public void onLocationResult(LocationResult p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        GlobalApp globalApp = this.app;
        // getLastLocation() is the newest fix in the result. It is read twice, once per
        // coordinate, and Kotlin's intrinsics throw a NullPointerException if either read is null.
        Location lastLocation = p0.getLastLocation();
        Intrinsics.checkNotNullExpressionValue(lastLocation, "p0.lastLocation");
        globalApp.latitude = lastLocation.getLatitude();
        GlobalApp globalApp2 = this.app;
        Location lastLocation2 = p0.getLastLocation();
        Intrinsics.checkNotNullExpressionValue(lastLocation2, "p0.lastLocation");
        globalApp2.longitude = lastLocation2.getLongitude();
        GlobalApp globalApp3 = this.app;
        FusedLocationProviderClient fusedLocationProviderClient = globalApp3.mFusedLocationProviderClient;
        if (fusedLocationProviderClient != null) {
            LocationCallback locationCallback = globalApp3.locationCallback;
            if (locationCallback != null) {
                // A SecurityException during removal is printed and swallowed, so the coordinates
                // already written are kept.
                try {
                    if (fusedLocationProviderClient != null) {
                        Intrinsics.checkNotNull(locationCallback);
                        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mFusedLocationProviderClient");
                        throw null;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
