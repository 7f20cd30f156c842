package app.registration.ui;

import com.galvovik.hometeamns.view.registration.fragment.AffiliateRegistrationFragment$postConnectedDevice$1;
import com.galvovik.hometeamns.view.registration.fragment.AffiliateRegistrationFragment$postCreateAffiliateAccount$1;

import app.common.ViewUtils;
import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

/** Stores the credentials and token, then registers the connected device once the token task succeeds */
public final class AffiliateAccountCreatedListener<TResult> implements a.e.a.c.l.d<String> {
  public final AffiliateRegistrationFragment$postCreateAffiliateAccount$1 callback;
  public final String username;
  public final String password;

  @Override
  public final void a(a.e.a.c.l.h<String> task) {
    if (!task.m()) {
      return;
    }

    // get the fcm token and pass to api
    String token = task.i().toString();

    var syncedUsername = this.username.toString();
    var syncedPassword = this.password.toString();

      var preference = SharedPrefManager.companion;

      var context = this.callback.this$0.requireContext();
      preference.getInstance(context).saveTokens(syncedUsername, syncedPassword);

      context = this.callback.this$0.requireContext();
      preference.getInstance(context).clearUser();

      context = this.callback.this$0.requireContext();
      preference.getInstance(context).clearToken();

      context = this.callback.this$0.requireContext();
      preference.getInstance(context).saveToken(token);

    AffiliateRegistrationFragment fragment = this.callback.this$0;
    var apiHandler = new ApiClient(fragment.k());
    var params = ViewUtils.singleEntryMap("token", token);

      AppUtilsKt.callApi$default(
          apiHandler,
          this.username,
          "/notification/new_connected_device",
          true,
          params,
          true,
          false,
          new AffiliateRegistrationFragment$postConnectedDevice$1(fragment),
          32,
          null);
  }

  public AffiliateAccountCreatedListener(
      AffiliateRegistrationFragment$postCreateAffiliateAccount$1 callback,
      String username,
      String password
  ) {
    super();
    this.callback = callback;
    this.username = username;
    this.password = password;
  }
}
