/*
 * Handles the Dexter result of a camera permission request and reports it to the host
 * PermissionHelper through completionHandler with two Boolean flags. A permanent denial leads to a
 * dialog that can open the app's system settings. A full grant reports success. Any other denial
 * shows an alert whose button asks again through host.requestCameraPermission. The first flag is
 * true only when all permissions are granted. The second flag is true only when the user dismisses
 * the settings dialog.
 */
package app.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class CameraPermissionListener implements MultiplePermissionsListener {
    public final PermissionHelper host;

    public CameraPermissionListener(PermissionHelper host) {
        this.host = host;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The pending request is resumed without showing any rationale, so the system prompt still
        // appears.
        if (token != null) {
            token.continuePermissionRequest();
        }
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {

        // Since report is declared as this type, the instanceof test only filters out null.
        if (report instanceof MultiplePermissionsReport) {
            // Permanent denial is checked first because the system prompt will not appear again;
            // this branch wins even if some permissions were granted.
            if (report.isAnyPermissionPermanentlyDenied()) {
                Activity activity = host.activity;
                GlobalFunctionKt.showConfirmDialog(activity, "Camera permission",
                        "Kindly allow camera permission all the time from App Setting, without this permission app will unable process verification.",
                        activity.getString(R.string.positive_button),
                        host.activity.getString(R.string.negative_button),
                        (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI with this app's name opens this app's own details page
                            // in settings.
                            Uri uri = Uri.fromParts("package", host.activity.getPackageName(), null);
                            intent.setData(uri);
                            host.activity.startActivity(intent);
                            // Reports not granted as soon as settings open, because the outcome
                            // there is not returned to this listener.
                            host.completionHandler.invoke(Boolean.FALSE, Boolean.FALSE);
                        },
                        (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                            // Declining reports (false, true), the only path where the second flag
                            // is true.
                            host.completionHandler.invoke(Boolean.FALSE, Boolean.TRUE);
                            dialogInterface.dismiss();
                        });
            } else if (report.areAllPermissionsGranted()) {
                host.completionHandler.invoke(Boolean.TRUE, Boolean.FALSE);
            } else {
                // completionHandler is not called on this path; the button only starts another
                // permission request.
                GlobalFunctionKt.showAlertDialog(host.activity, "Camera permission",
                        "This application needs to access the camera to process verification.",
                        (DialogInterface.OnClickListener) (dialog, which) -> host.requestCameraPermission());
            }
        }
    }
}
