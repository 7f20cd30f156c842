package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.registration.RegistrationActivity;

/**
 * Dialog buttons on LoginActivity. caseIndex 0 opens RegistrationActivity, and 1 opens
 * GuestHomeActivity with "isLogin" set to true. Both first dismiss the dialog and clear isFromVilla.
 */
public final class LoginDialogClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object activity;
    public final Object dialog;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                ((AlertDialog) dialog).dismiss();
                ((LoginActivity) activity).setFromVilla(false);
                Intent registrationIntent = new Intent((LoginActivity) activity, RegistrationActivity.class);
                ((LoginActivity) activity).startActivity(registrationIntent);
                return;
            case 1:
                ((AlertDialog) dialog).dismiss();
                ((LoginActivity) activity).setFromVilla(false);
                Intent guestIntent = new Intent((LoginActivity) activity, GuestHomeActivity.class);
                guestIntent.putExtra("isLogin", true);
                ((LoginActivity) activity).startActivity(guestIntent);
                return;
        }

        // Any other caseIndex throws NullPointerException.
        throw null;
    }

    public LoginDialogClickListener(int caseIndex, Object activity, Object dialog) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.dialog = dialog;
    }
}
