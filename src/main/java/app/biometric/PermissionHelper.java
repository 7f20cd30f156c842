package app.biometric;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.karumi.dexter.Dexter;

import t2.k.c.a_2;
import x2.h.a.c;

/**
 * Asks for camera or location access and reports the outcome through completionHandler as two
 * booleans.
 */
public final class PermissionHelper {

    public final Activity activity;
    public final c<? super Boolean, ? super Boolean, x2.d> completionHandler;
    public String [] permissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public PermissionHelper(
            Activity activity,
            c<? super Boolean, ? super Boolean, x2.d> completionHandler
    ) {
        x2.h.b.d.e(activity, "activity");
        x2.h.b.d.e(completionHandler, "completionHandler");
        this.activity = activity;
        this.completionHandler = completionHandler;
    }

    public void requestCameraPermission(){

        // Dexter is used only while camera access is missing; an existing grant reports (true,
        // false) at once, with no prompt.
        if (a_2.a(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(new CameraPermissionListener(this))
                    .check();
        }else {
            completionHandler.c(true, false);
        }

    }

    public void requestLocationPermission(){

        int coarse = a_2.a(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = a_2.a(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine location must already be granted to skip the dialog; if either is
        // missing, the explanation dialog is shown before any request.
        if (coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED){
            completionHandler.c(true, false);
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
