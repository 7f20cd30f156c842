/*
 * Dialog cancel handler that logs the my_account_homepage screen view for ProfileActivity when a
 * dialog over it is cancelled.
 */
package app.profile;

import app.util.AppUtilsKt;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.ProfileActivity;

public final class HomepageCancelListener implements DialogInterface.OnCancelListener {
    public final ProfileActivity activity;

    public HomepageCancelListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // onCancel runs on a cancellation, such as a back press, but not on a plain dismiss(), so
        // a dialog closed that way logs nothing here.
        AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics(this.activity), "my_account_homepage");
    }
}
