/*
 * Checks runtime permissions for an activity and reports through a two-boolean completion handler,
 * which it calls with true and false when the permission is already held. A missing camera
 * permission is requested through Dexter, while a missing location permission first brings up a
 * confirmation dialog whose buttons are handled by separate listeners built with this helper.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.karumi.dexter.Dexter;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {

    public final Activity activity;
    public final Function2<? super Boolean, ? super Boolean, Unit> completionHandler;
    public String [] permissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public PermissionHelper(
            Activity activity,
            Function2<? super Boolean, ? super Boolean, Unit> completionHandler
    ) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(completionHandler, "completionHandler");
        this.activity = activity;
        this.completionHandler = completionHandler;
    }

    public void requestCameraPermission(){

        // The handler fires synchronously only when camera access is already granted; otherwise
        // the outcome is left to CameraPermissionListener.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(new CameraPermissionListener(this))
                    .check();
        }else {
            completionHandler.invoke(true, false);
        }

    }

    public void requestLocationPermission(){

        int coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine location must be granted to skip the dialog; missing either one
        // shows it, so coarse granted but fine denied still asks.
        if (coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED){
            completionHandler.invoke(true, false);
        }else {
            GlobalFunctionKt.showConfirmDialog(
                    activity,
                    "Location permission",
                    "This app collects location data to get nearby facilities and connect clubhouse wifi.",
                    activity.getString(R.string.positive_button),
                    activity.getString(R.string.negative_button),
                    new PermissionRequestClickListener(this),
                    new DenyClickListener(this)
            );
        }
    }
}
