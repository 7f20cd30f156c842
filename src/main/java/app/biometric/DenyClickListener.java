/*
 * Dialog button handler that reports (false, false) to the host's completion handler and then
 * dismisses the dialog.
 */
package app.biometric;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.content.DialogInterface;

public final class DenyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Function2<? super Boolean, ? super Boolean, Unit> callback = this.host.completionHandler;
        // The permission listeners report a refusal as (false, true), so this (false, false) pair
        // stays distinct from a refusal.
        callback.invoke(false, false);
        dialog.dismiss();
    }

    public final PermissionHelper host;

    public DenyClickListener(PermissionHelper host) {
        this.host = host;
    }
}
