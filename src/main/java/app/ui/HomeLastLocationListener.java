/*
 * Handles the last-known-location task for HomeActivity and then loads the home page. With a
 * cached fix, it stores the coordinates on the activity, unregisters the activity's location
 * callback and fetches the page with flag true. With no fix, it registers that callback for
 * periodic updates, fetches the page right away with flag false and sets the location-pending
 * flag.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvovik.hometeamns.view.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLastLocationListener implements OnCompleteListener<Location> {

    public final HomeActivity activity;

    public HomeLastLocationListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onComplete(Task<Location> task) {
        Intrinsics.checkNotNullExpressionValue(task, "task");
        // A successful task can still return null when no fix is cached; that case takes the
        // update-request path below.
        if (task.isSuccessful() && task.getResult() != null) {
            Location location = task.getResult();
            HomeActivity homeActivity = this.activity;
            Intrinsics.checkNotNull(location);
            homeActivity.setLatitude(location.getLatitude());
            this.activity.setLongitude(location.getLongitude());
            HomeActivity homeActivity2 = this.activity;
            FusedLocationProviderClient fusedLocationProviderClient = homeActivity2.fusedLocationClient;
            if (fusedLocationProviderClient != null) {
                LocationCallback locationCallback = homeActivity2.getLocationCallback();
                if (locationCallback != null) {
                    try {
                        if (fusedLocationProviderClient != null) {
                            Intrinsics.checkNotNull(locationCallback);
                            // Unregistering before the fetch stops an earlier update request from
                            // delivering more fixes. A SecurityException from removal is only
                            // printed, and the fetch still runs.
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
            // The fetch comes after both coordinates are stored, and the return keeps the no-fix
            // path from running as well.
            HomeActivity.fetchHomePage(this.activity, true);
            return;
        }
        // With no cached fix the page loads without location now, and again through the
        // activity's callback on the first update; locationPending stays set until then.
        // A fix is requested every 10000 ms (10 s), never faster than 5000 ms (5 s), at priority
        // 100 (high accuracy).
        LocationRequest create = LocationRequest.create();
        create.setInterval(10000L);
        create.setFastestInterval(5000L);
        create.setPriority(100);
        // The null looper delivers updates on the calling thread's looper. Updates are registered
        // before the page fetch is started.
        this.activity.requireFusedClient().requestLocationUpdates(create, this.activity.getLocationCallback(), null);
        HomeActivity.fetchHomePage(this.activity, false);
        // This is set after fetchHomePage returns, so that call sees the flag's earlier value.
        this.activity.setLocationPending(true);
    }
}
