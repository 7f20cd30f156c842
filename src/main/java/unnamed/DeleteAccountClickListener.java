/*
 * Click listener for a DeleteConfirmationActivity. Kind 0 posts an account deletion request with
 * the stored access token and passes the reply to a DeleteAccountCallback built on the same
 * activity. Kind 1 exits through the activity's exit helper. Any other kind throws
 * NullPointerException.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.view.View;

import com.galvovik.hometeamns.view.profile.DeleteConfirmationActivity;
import com.galvovik.hometeamns.view.profile.DeleteAccountCallback;

import java.util.HashMap;
import java.util.Objects;

public final class DeleteAccountClickListener implements View.OnClickListener {

  public final int kind;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        DeleteConfirmationActivity deleteConfirmationActivity = (DeleteConfirmationActivity) target;
        int i = DeleteConfirmationActivity.DEFAULT_INDEX;
        Objects.requireNonNull(deleteConfirmationActivity);
        // The body is an empty HashMap; the boolean flags go to ApiClient.post unchanged, and the
        // callback receives this same activity so the response is handled on this screen.
        new ApiClient(deleteConfirmationActivity).post(SharedPrefManager.Companion.getInstance(deleteConfirmationActivity).getAccessToken(), "/account/delete", true, new HashMap<>(), false, false, new DeleteAccountCallback(deleteConfirmationActivity));
        return;
      case 1:
        ((DeleteConfirmationActivity) target).getAppExitHelper().exit();
        return;
      default:
        throw null;
    }
  }

  /**
   * kind picks the action in onClick; obj must be the DeleteConfirmationActivity.
   */
  public DeleteAccountClickListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }
}
