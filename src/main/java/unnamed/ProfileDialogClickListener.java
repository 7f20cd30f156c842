/*
 * Handles the two buttons of a dialog on ProfileActivity, and each closes the dialog first. Mode 0
 * logs a screen view named "my_account_homepage" through the activity's analytics. Mode 1 opens
 * DeleteConfirmationActivity with the host's crmMemberId as the "id" extra. Other modes reach
 * throw null.
 */
package unnamed;

import app.util.AppUtilsKt;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.profile.DeleteConfirmationActivity;
import com.galvovik.hometeamns.view.profile.ProfileActivity;

public final class ProfileDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;
    /**
     * Must be a Dialog. It is the dialog being dismissed, separate from the host activity that
     * starts screens and supplies analytics.
     */
    public final Object dialog;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ((Dialog) this.dialog).dismiss();
                AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics((ProfileActivity) this.host), "my_account_homepage");
                break;
            }
            case 1: {
                ((Dialog) this.dialog).dismiss();
                Intent intent = new Intent((ProfileActivity) this.host, DeleteConfirmationActivity.class);
                intent.putExtra("id", ((ProfileActivity) this.host).crmMemberId);
                ((ProfileActivity) this.host).startActivity(intent);
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public ProfileDialogClickListener(int mode, Object host, Object dialog) {
        this.mode = mode;
        this.host = host;
        this.dialog = dialog;
    }
}
