/*
 * Handles the two buttons of a dialog on LoginActivity. Both save the mobile number and password
 * through SharedPrefManager, dismiss the AlertDialog and go home. Action 0 also stores
 * touch_enabled as true in userPrefs. host must be the LoginActivity and dialog an AlertDialog.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.SharedPreferences;
import android.view.View;

import com.galvovik.hometeamns.view.login.LoginActivity;

import androidx.appcompat.app.AlertDialog;

public final class LoginDialogClickListener2 implements View.OnClickListener {

    public final int action;
    public final Object host;
    public final Object dialog;

    public LoginDialogClickListener2(int action, Object host, Object dialog) {
        this.action = action;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPrefManager.Companion companion;
        LoginActivity loginActivity;

        // Action 0 dismisses the dialog before saving, and action 1 saves before dismissing; both
        // end with navigateHome.
        switch (action) {
        case 0:
            ((AlertDialog) dialog).dismiss();
            companion = SharedPrefManager.Companion;
            loginActivity = (LoginActivity) host;

            SharedPrefManager instance = companion.getInstance(loginActivity);
            LoginActivity activity = (LoginActivity) host;
            instance.saveUser(activity.getMobileNumber(), activity.getPassword());

            SharedPreferences.Editor edit = companion.getInstance((LoginActivity) host).userPrefs.edit();
            // Only action 0 writes this flag; action 1 leaves any earlier value as it is.
            edit.putBoolean("touch_enabled", true);
            edit.apply();
            // apply() queues an asynchronous write and commit() then writes synchronously on the
            // same editor, so the flag is on disk before navigateHome runs.
            edit.commit();

            LoginActivity.navigateHome((LoginActivity) host);
            return ;
        case 1:
            companion = SharedPrefManager.Companion;
            loginActivity = (LoginActivity) host;

            SharedPrefManager instance2 = companion.getInstance(loginActivity);
            LoginActivity loginActivity2 = (LoginActivity) host;
            instance2.saveUser(loginActivity2.getMobileNumber(), loginActivity2.getPassword());
            ((AlertDialog) dialog).dismiss();

            LoginActivity.navigateHome((LoginActivity) host);
            return ;
        default:
            // Any action other than 0 or 1 raises a NullPointerException.
            throw null;
        }
    }
}
