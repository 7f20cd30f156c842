package app.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.view.profile.ProfileActivity;

import app.util.AppUtilsKt;
import x2.h.b.d;

/**
 * Closes the dialog, detaches the recycler's adapter, then logs the account home page as the
 * screen view.
 */
public final class ProfileDialogClickListener implements View.OnClickListener {
  public final ProfileActivity profileActivity;

  @Override
  public final void onClick(View it) {
    dialog.dismiss();
    final RecyclerView recycler = recyclerView;
    d.d(recycler, "recyclerCardUser");
    recycler.setAdapter(null);
    AppUtilsKt.logScreenView(ProfileActivity.getFirebaseAnalytics(profileActivity), "my_account_homepage");
  }

  public final t2.b.c.e dialog;
  public final RecyclerView recyclerView;

  public ProfileDialogClickListener(ProfileActivity activity, t2.b.c.e dialog, RecyclerView recyclerView) {
    this.profileActivity = activity;
    this.dialog = dialog;
    this.recyclerView = recyclerView;
  }

}
