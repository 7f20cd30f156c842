package app.profile;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.SaveProfileCallback;

/**
 * Button of the dialog that reports a finished profile save: it closes the dialog.
 */
public final class SaveProfileCancelListener implements DialogInterface.OnClickListener {
    public final SaveProfileCallback callback;

    public SaveProfileCancelListener(SaveProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
