package app.profile;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.EditProfileActivity$saveProfile$1;

/**
 * Dialog button handler that stops the in-flight profile save.
 */
public final class SaveProfileCancelListener implements DialogInterface.OnClickListener {
    public final EditProfileActivity$saveProfile$1 callback;

    public SaveProfileCancelListener(EditProfileActivity$saveProfile$1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cancels the request held by callback.this$0, whichever button was pressed.
        this.callback.this$0.saveRequest.cancel();
    }
}
