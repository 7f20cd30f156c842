package app.biometric;

import android.content.DialogInterface;

public final class DenyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reports (false, false), then dismisses; the other listeners here pass true as the second
        // argument whenever access is not granted.
        x2.h.a.c<Boolean, Boolean, x2.d> callback = this.host.completionHandler;
        callback.c(false, false);
        dialog.dismiss();
    }

    public final PermissionHelper host;

    public DenyClickListener(PermissionHelper host) {
        this.host = host;
    }
}
