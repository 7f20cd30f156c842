/*
 * Handles the buttons of dialogs shown over HomeActivity, and each mode dismisses the dialog
 * first. Mode 0 opens the system location settings and then clears the host's pending-location
 * flag. Mode 1 calls fetchHomePage with false. Other modes reach throw null.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvovik.hometeamns.view.HomeActivity;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object host;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                dialogInterface.dismiss();
                // Action string for the platform's location source settings screen.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                ((HomeActivity) this.host).startActivity(intent);
                ((HomeActivity) this.host).setLocationPending(false);
                break;
            }
            case 1: {
                dialogInterface.dismiss();
                HomeActivity.fetchHomePage((HomeActivity) this.host, false);
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public HomeDialogClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }
}
