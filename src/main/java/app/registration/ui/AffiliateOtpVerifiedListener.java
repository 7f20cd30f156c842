/*
 * Handles completion of a token-fetching task after an affiliate's OTP is verified. On success it
 * stores the username, password and token through SharedPrefManager, then posts the token to the
 * connected-device endpoint. The server reply goes to a callback bound to the verify fragment,
 * which is reached through the stored PostVerifyOtpCallback and must still be attached.
 */
package app.registration.ui;

import com.galvovik.hometeamns.view.registration.fragment.PostVerifyOtpCallback;
import com.galvovik.hometeamns.view.registration.fragment.VerifyAffiliatePostConnectedDeviceCallback;


import app.network.ApiClient;
import app.storage.SharedPrefManager;

/** Stores the credentials and token, then registers the connected device once the token task succeeds */
public final class AffiliateOtpVerifiedListener<TResult> implements com.google.android.gms.tasks.OnCompleteListener<String> {
  public final PostVerifyOtpCallback callback;
  public final String username;
  public final String password;

  @Override
  public final void onComplete(com.google.android.gms.tasks.Task<String> task) {
    // When the task fails, nothing is written and no request is made.
    if (!task.isSuccessful()) {
      return;
    }

    // get the fcm token and pass to api
    String token = task.getResult().toString();

    var preference = SharedPrefManager.Companion;

    // The context is re-read through requireContext before every preference call, which throws if
    // the fragment is detached. The four calls keep this order: saveTokens, clearUser, clearToken,
    // then saveToken.
    var context = this.callback.getFragment().requireContext();
    preference.getInstance(context).saveTokens(this.username.toString(), this.password.toString());

    context = this.callback.getFragment().requireContext();
    preference.getInstance(context).clearUser();

    context = this.callback.getFragment().requireContext();
    preference.getInstance(context).clearToken();

    context = this.callback.getFragment().requireContext();
    preference.getInstance(context).saveToken(token);

    VerifyAffiliateFragment fragment = this.callback.getFragment();
    var apiHandler = new ApiClient(fragment.getActivity());
    // Only the token is sent; the username goes as the first post argument rather than in the
    // body.
    var params = java.util.Collections.singletonMap("token", token);

      apiHandler.post(
              this.username,
              "/notification/new_connected_device",
              true,
              params,
              true,
              false,
              new VerifyAffiliatePostConnectedDeviceCallback(fragment));
  }

  public AffiliateOtpVerifiedListener(
  PostVerifyOtpCallback callback,
  String username,
  String password
  ) {
    super();
    this.callback = callback;
    this.username = username;
    this.password = password;
  }
}
