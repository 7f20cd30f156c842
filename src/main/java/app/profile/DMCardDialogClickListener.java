package app.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.view.profile.DMCardActivity;

import x2.h.b.d;

/**
 * Closes the dialog, calls logMembershipEvent, then detaches the recycler's adapter.
 */
public final class DMCardDialogClickListener implements View.OnClickListener {
  public final DMCardActivity activity;
  public final t2.b.c.e dialog;
  public final RecyclerView recyclerView;

  @Override
  public final void onClick(View it) {
    dialog.dismiss();
    activity.logMembershipEvent();
    final RecyclerView recycler = recyclerView;
    d.d(recycler, "recyclerCardUser");
    recycler.setAdapter(null);
  }

  public DMCardDialogClickListener(DMCardActivity activity, t2.b.c.e dialog, RecyclerView recyclerView) {
    this.activity = activity;
    this.dialog = dialog;
    this.recyclerView = recyclerView;
  }

}
