package app.ui;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvovik.hometeamns.view.HomeActivity;

import x2.h.b.d;

/**
 * Uses the last known location when available and loads the home page; otherwise requests fresh
 * updates.
 */
public final class HomeLastLocationListener<TResult> implements OnCompleteListener<Location> {

    public final HomeActivity activity;

    public HomeLastLocationListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onComplete(Task<Location> task) {
        d.d(task, "task");
        if (task.isSuccessful() && task.getResult() != null) {
            Location location = task.getResult();
            HomeActivity homeActivity = this.activity;
            d.c(location);
            homeActivity.latitude = location.getLatitude();
            this.activity.longitude = location.getLongitude();
            HomeActivity homeActivity2 = this.activity;
            // Pending updates are removed once the cached fix is stored.
            FusedLocationProviderClient fusedLocationProviderClient = homeActivity2.fusedLocationClient;
            if (fusedLocationProviderClient != null) {
                LocationCallback locationCallback = homeActivity2.locationCallback;
                if (locationCallback != null) {
                    try {
                        if (fusedLocationProviderClient != null) {
                            d.c(locationCallback);
                            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                        } else {
                            d.j("mFusedLocationProviderClient");
                            throw null;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            HomeActivity.fetchHomePage(this.activity, true);
            // Returning here keeps the update request below from also running.
            return;
        }
        // This path does not load the page; it waits for updates through the activity's callback.
        // A fix is requested every 10000 ms (10 s), never faster than 5000 ms (5 s), at priority
        // 100 (high accuracy).
        LocationRequest create = LocationRequest.create();
        create.setInterval(10000L);
        create.setFastestInterval(5000L);
        create.setPriority(100);
        // A null Looper delivers results on the calling thread.
        HomeActivity.requireFusedClient(this.activity).requestLocationUpdates(create, this.activity.locationCallback, null);
    }
}
