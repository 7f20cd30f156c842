/*
 * Closes the card dialog, records a membership event through the activity, and detaches the card
 * list's adapter. These three steps run in that order on a single click.
 */
package app.profile;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.view.profile.DMCardActivity;


public final class DMCardDialogClickListener implements View.OnClickListener {
  public final DMCardActivity activity;
  public final androidx.appcompat.app.AlertDialog dialog;
  public final RecyclerView recyclerView;

  @Override
  public final void onClick(View it) {
    dialog.dismiss();
    activity.logMembershipEvent();
    final RecyclerView recycler = recyclerView;
    Intrinsics.checkNotNullExpressionValue(recycler, "recyclerCardUser");
    // Setting a null adapter clears the card rows the recycler was showing.
    recycler.setAdapter(null);
  }

  public DMCardDialogClickListener(DMCardActivity activity, androidx.appcompat.app.AlertDialog dialog, RecyclerView recyclerView) {
    this.activity = activity;
    this.dialog = dialog;
    this.recyclerView = recyclerView;
  }

}
