/*
 * Handles completion of a token-fetching task after an affiliate account is created. On success it
 * writes the entered username, password and the returned token through SharedPrefManager. It then
 * posts the token to the connected-device endpoint, with a callback bound to the registration
 * fragment. The fragment is reached through the stored callback, so it must still be attached when
 * the task finishes.
 */
package app.registration.ui;

import com.galvovik.hometeamns.view.registration.fragment.AffiliateCreateAccountCallback;
import com.galvovik.hometeamns.view.registration.fragment.AffiliatePostConnectedDeviceCallback;


import app.network.ApiClient;
import app.storage.SharedPrefManager;

/** Stores the credentials and token, then registers the connected device once the token task succeeds */
public final class AffiliateAccountCreatedListener<TResult> implements com.google.android.gms.tasks.OnCompleteListener<String> {
  public final AffiliateCreateAccountCallback callback;
  public final String username;
  public final String password;

  @Override
  public final void onComplete(com.google.android.gms.tasks.Task<String> task) {
    // A failed task ends here, so nothing is stored and no device request is sent.
    if (!task.isSuccessful()) {
      return;
    }

    // get the fcm token and pass to api
    String token = task.getResult().toString();

    var syncedUsername = this.username.toString();
    var syncedPassword = this.password.toString();

      var preference = SharedPrefManager.Companion;

      // Each preference call fetches the context again through requireContext, which throws
      // IllegalStateException if the fragment has been detached. The calls run strictly in this
      // order: saveTokens first, then clearUser and clearToken, and saveToken last.
      var context = this.callback.getFragment().requireContext();
      preference.getInstance(context).saveTokens(syncedUsername, syncedPassword);

      context = this.callback.getFragment().requireContext();
      preference.getInstance(context).clearUser();

      context = this.callback.getFragment().requireContext();
      preference.getInstance(context).clearToken();

      context = this.callback.getFragment().requireContext();
      preference.getInstance(context).saveToken(token);

    AffiliateRegistrationFragment fragment = this.callback.getFragment();
    var apiHandler = new ApiClient(fragment.getActivity());
    // The request body carries a single "token" entry, and singletonMap makes that map immutable.
    var params = java.util.Collections.singletonMap("token", token);

      apiHandler.post(
          this.username,
          "/notification/new_connected_device",
          true,
          params,
          true,
          false,
          new AffiliatePostConnectedDeviceCallback(fragment));
  }

  public AffiliateAccountCreatedListener(
      AffiliateCreateAccountCallback callback,
      String username,
      String password
  ) {
    super();
    this.callback = callback;
    this.username = username;
    this.password = password;
  }
}
