/*
 * Click handler that dismisses the edit-profile activity's email dialog and then logs the
 * my_account_edit_profile screen view again, because the user is back on that screen.
 */
package app.profile;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;

public final class EditProfileDismissListener implements View.OnClickListener {
    public final EditProfileActivity activity;

    public EditProfileDismissListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override
    public final void onClick(View view) {
        EditProfileActivity.getEmailDialogView(this.activity).dismiss();
        FirebaseAnalytics firebaseAnalytics = this.activity.firebaseAnalytics;
        // If the activity's analytics field is unset, the click throws, but only after the dialog
        // has already been dismissed.
        if (firebaseAnalytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
        }
        AppUtilsKt.logScreenView(firebaseAnalytics, "my_account_edit_profile");
    }
}
