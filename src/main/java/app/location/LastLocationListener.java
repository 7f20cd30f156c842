/*
 * Handles the result of a last-known-location request for the shared GlobalApp object. A non-null
 * fix is copied into the app's latitude and longitude fields, and the app's location callback is
 * then unregistered if both it and the fused client are set. A failed task, or a successful one
 * with no fix, instead registers that same callback for periodic updates, so coordinates arrive
 * through it later.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvovik.hometeamns.GlobalApp;


public final class LastLocationListener<TResult> implements OnCompleteListener<Location> {

    /**
     * App object whose coordinate fields, fused client and callback this listener reads and
     * writes.
     */
    public final GlobalApp app;

    public LastLocationListener(GlobalApp app) {
        this.app = app;
    }

    @Override
    public final void onComplete(Task<Location> task) {
        Intrinsics.checkNotNullExpressionValue(task, "task");
        // Both checks are needed because a successful task can still carry a null result when no
        // fix is cached, and that case must fall to the update request below.
        if (task.isSuccessful() && task.getResult() != null) {
            Location location = task.getResult();
            GlobalApp globalApp = this.app;
            Intrinsics.checkNotNull(location);
            globalApp.latitude = location.getLatitude();
            this.app.longitude = location.getLongitude();
            GlobalApp globalApp2 = this.app;
            FusedLocationProviderClient fusedLocationProviderClient = globalApp2.mFusedLocationProviderClient;
            if (fusedLocationProviderClient != null) {
                LocationCallback locationCallback = globalApp2.locationCallback;
                if (locationCallback != null) {
                    try {
                        if (fusedLocationProviderClient != null) {
                            Intrinsics.checkNotNull(locationCallback);
                            // Unregistering once a fix is stored stops further periodic requests.
                            // A SecurityException here, raised when location permission is
                            // missing, is only printed, and the stored coordinates stay in place.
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
        } else {
            // A fix is asked for every 10000 ms, never faster than 5000 ms, at priority 100 (high
            // accuracy).
            LocationRequest create = LocationRequest.create();
            create.setInterval(10000L);
            create.setFastestInterval(5000L);
            create.setPriority(100);
            // The app's client is read with no null check, so mFusedLocationProviderClient and
            // locationCallback must be set before this listener runs. The null looper argument
            // delivers callbacks on the calling thread's looper.
            this.app.mFusedLocationProviderClient.requestLocationUpdates(create, this.app.locationCallback, null);
        }
    }
}
