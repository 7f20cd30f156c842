/*
 * Handles the guest choice in the login prompt. It closes the dialog and asks Firebase Messaging
 * for the device token, which arrives asynchronously. GuestSessionCompleteListener gets the result
 * and reaches the fragment and both dates through this object.
 */
package app.ui.villa;

import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import androidx.appcompat.app.AlertDialog;

public final class GuestDialogClickListener implements View.OnClickListener {
    public final BookNowClickListener bookNowClickListener;
    public final AlertDialog dialog;
    public final String startDate;
    public final String endDate;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.getToken().addOnCompleteListener(new GuestSessionCompleteListener<>(this));
    }

    public GuestDialogClickListener(BookNowClickListener bookNowClickListener, AlertDialog dialog, String str, String str2) {
        this.bookNowClickListener = bookNowClickListener;
        this.dialog = dialog;
        this.startDate = str;
        this.endDate = str2;
    }
}
