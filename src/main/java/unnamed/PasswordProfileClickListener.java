/*
 * Handles clicks on the change-password screen, with kind choosing the action on the
 * PasswordProfileActivity held in target. Kinds 0 and 1 both call the activity's exit helper. Kind
 * 2 posts the current and new password to the change-password endpoint.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.profile.PasswordProfileActivity;

import java.util.HashMap;

public final class PasswordProfileClickListener implements View.OnClickListener
{
  /**
   * Any value other than 0, 1 or 2 makes onClick throw a NullPointerException.
   */
  public final int kind;
  public final Object target;
  
  @Override
  public final void onClick (final View v)
  {
    switch (kind)
    {
      default:
      throw null;
      
      case 0:
      ((PasswordProfileActivity) target).getAppExitHelper().exit ();
      return;
      
      case 1:
      ((PasswordProfileActivity) target).getAppExitHelper().exit ();
      return;
      
      case 2:
      {
        final PasswordProfileActivity activity = (PasswordProfileActivity) target;
        final ApiClient apiClient = new ApiClient (activity);
        // The stored access token is read on each click, not when the listener is built.
        final String token = SharedPrefManager.Companion.getInstance (activity).getAccessToken ();
        final HashMap params = new HashMap ();
        // If a CustomTextField's inner EditText is null, String.valueOf sends the text "null". The
        // new password is sent without any check here.
        final EditText currentPassword = ((CustomTextField) activity.findCachedViewById (R.id.ed_current_password)).getEdText ();
        params.put ("current_password", String.valueOf (currentPassword != null ? currentPassword.getText () : null));
        final EditText newPassword = ((CustomTextField) activity.findCachedViewById (R.id.ed_new_password)).getEdText ();
        params.put ("new_password", String.valueOf (newPassword != null ? newPassword.getText () : null));
        // Sends the access token with both passwords. The response goes to the activity's
        // updatePassword callback.
        apiClient.post (token, "/profile/change_password", true, params, false, false,
          new PasswordProfileActivity.UpdatePasswordCallback (activity));
        return;
      }
    }
  }
  
  public PasswordProfileClickListener (int param1, Object param2)
  {
    kind = param1;
    target = param2;
  }
}
