/*
 * Dismisses a profile dialog, detaches the card list's adapter, and then logs the
 * "my_account_homepage" screen view. The log is the last step, so it runs only after the dialog is
 * gone and the adapter is cleared.
 */
package app.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.view.profile.ProfileActivity;

import app.util.AppUtilsKt;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileDialogClickListener implements View.OnClickListener {
  public final ProfileActivity profileActivity;

  @Override
  public final void onClick(View it) {
    dialog.dismiss();
    final RecyclerView recycler = recyclerView;
    Intrinsics.checkNotNullExpressionValue(recycler, "recyclerCardUser");
    // Setting a null adapter clears the card rows the recycler was showing.
    recycler.setAdapter(null);
    AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics(profileActivity), "my_account_homepage");
  }

  public final AlertDialog dialog;
  public final RecyclerView recyclerView;

  public ProfileDialogClickListener(ProfileActivity activity, AlertDialog dialog, RecyclerView recyclerView) {
    this.profileActivity = activity;
    this.dialog = dialog;
    this.recyclerView = recyclerView;
  }

}
