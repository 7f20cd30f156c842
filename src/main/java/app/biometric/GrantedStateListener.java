/*
 * Turns a Dexter multi-permission report into one call of the host's completion handler. The
 * handler gets (true, false) only when every permission is granted and (false, true) in every
 * other case. The rationale callback continues the request at once, so the system prompt follows
 * without an explanation step.
 */
package app.biometric;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class GrantedStateListener implements MultiplePermissionsListener {
    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        if (token != null) {
            token.continuePermissionRequest();
        }
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport permissionRequests) {
        // The check is false for a null report, and then the handler is never called.
        if (permissionRequests instanceof MultiplePermissionsReport) {
            PermissionHelper host;
            Function2<? super Boolean, ? super Boolean, Unit> callback;
            // Permanent and ordinary denials both pass (false, true), so the handler cannot tell
            // them apart.
            if (permissionRequests.isAnyPermissionPermanentlyDenied()) {
                host = this.host;
                callback = host.completionHandler;
                callback.invoke(false, true);
            } else if (permissionRequests.areAllPermissionsGranted()) {
                host = this.host;
                callback = host.completionHandler;
                callback.invoke(true, false);
            } else {
                host = this.host;
                callback = host.completionHandler;
                callback.invoke(false, true);
            }
        }

    }

    public final PermissionHelper host;

    public GrantedStateListener(PermissionHelper host) {
        this.host = host;
    }
}
