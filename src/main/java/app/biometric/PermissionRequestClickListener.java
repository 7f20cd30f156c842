/*
 * Dialog button that asks for coarse and fine location through Dexter and passes the result to the
 * host's completion handler. It also rewrites permissionPrefs so that it holds only the
 * isPermissionPermanentlyDenied flag from this check. The rationale callback continues at once, so
 * the system prompt follows with no extra explanation step.
 */
package app.biometric;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import app.storage.SharedPrefManager;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // check starts the request, and the anonymous listener is called back once Dexter has the
        // outcome.
        Dexter.withActivity(host.activity).withPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}).withListener((MultiplePermissionsListener)(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }

            // Reports the result and stores whether a permission was permanently denied
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport permissionRequests) {
                if (permissionRequests instanceof MultiplePermissionsReport) {
                    if (permissionRequests.isAnyPermissionPermanentlyDenied()) {
                        // On a permanent denial the handler runs before the flag is stored, so a
                        // handler that reads the flag at that moment still sees the previous
                        // value.
                        host.completionHandler.invoke(false, true);
                        SharedPrefManager.Companion companion = SharedPrefManager.Companion;
                        SharedPreferences.Editor editor = companion.getInstance(host.activity).permissionPrefs.edit();
                        // clear wipes every key in permissionPrefs, not only the flag. Because
                        // apply updates the in-memory map at once, the second editor below starts
                        // from the cleared state.
                        editor.clear();
                        editor.apply();
                        SharedPreferences.Editor editor2 = companion.getInstance(host.activity).permissionPrefs.edit();
                        editor2.putBoolean("isPermissionPermanentlyDenied", true);
                        editor2.apply();
                        // The flag is written by apply and then by commit on the same editor.
                        // commit returns only after the disk write.
                        editor2.commit();
                    } else {
                        // In this branch the flag is stored as false before the handler runs. This
                        // covers both the all-granted outcome and the ordinary-denial outcome.
                        SharedPrefManager.Companion companion = SharedPrefManager.Companion;
                        SharedPreferences.Editor editor = companion.getInstance(host.activity).permissionPrefs.edit();
                        editor.clear();
                        editor.apply();
                        SharedPreferences.Editor editor2 = companion.getInstance(host.activity).permissionPrefs.edit();
                        editor2.putBoolean("isPermissionPermanentlyDenied", false);
                        editor2.apply();
                        editor2.commit();
                        Function2<? super Boolean, ? super Boolean, Unit> callback;
                        if (permissionRequests.areAllPermissionsGranted()) {
                            callback = host.completionHandler;
                            callback.invoke(true, false);
                        } else {
                            callback = host.completionHandler;
                            callback.invoke(false, true);
                        }
                    }
                }

            }
        })).check();
    }

    public final PermissionHelper host;

    public PermissionRequestClickListener(PermissionHelper host) {
        this.host = host;
    }
}
