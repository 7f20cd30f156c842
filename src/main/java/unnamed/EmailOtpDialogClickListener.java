/*
 * Closes the email OTP dialogs: for action 0 or 1 it dismisses the AlertDialog it holds and then
 * the email dialog view of the activity reached through the callback.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.profile.EditProfileActivity;
import com.galvovik.hometeamns.view.profile.RequestEmailOtpCallback;

public final class EmailOtpDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object callback;
    public final Object dialog;

    public EmailOtpDialogClickListener(int action, Object callback, Object dialog) {
        this.action = action;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            // Any action other than 0 or 1 throws a NullPointerException through throw null.
            if (i != 1) {
                throw null;
            }
            ((androidx.appcompat.app.AlertDialog) this.dialog).dismiss();
            // The held dialog is closed first, then the activity's email dialog view.
            EditProfileActivity.getEmailDialogView(((RequestEmailOtpCallback) this.callback).getActivity()).dismiss();
            return;
        }
        ((androidx.appcompat.app.AlertDialog) this.dialog).dismiss();
        EditProfileActivity.getEmailDialogView(((RequestEmailOtpCallback) this.callback).getActivity()).dismiss();
    }
}
