package app.registration.ui;

import com.galvovik.hometeamns.view.registration.fragment.VerifyAffiliateFragment$postConnectedDevice$1;
import com.galvovik.hometeamns.view.registration.fragment.VerifyAffiliateFragment$postVerifyOTPApi$1;

import app.common.ViewUtils;
import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

/** Stores the credentials and token, then registers the connected device once the token task succeeds */
public final class AffiliateOtpVerifiedListener<TResult> implements a.e.a.c.l.d<String> {
  public final VerifyAffiliateFragment$postVerifyOTPApi$1 callback;
  public final String username;
  public final String password;

  @Override
  public final void a(a.e.a.c.l.h<String> task) {
    if (!task.m()) {
      return;
    }

    // get the fcm token and pass to api
    String token = task.i().toString();

    var preference = SharedPrefManager.companion;

    var context = this.callback.this$0.requireContext();
    preference.getInstance(context).saveTokens(this.username.toString(), this.password.toString());

    context = this.callback.this$0.requireContext();
    preference.getInstance(context).clearUser();

    context = this.callback.this$0.requireContext();
    preference.getInstance(context).clearToken();

    context = this.callback.this$0.requireContext();
    preference.getInstance(context).saveToken(token);

    VerifyAffiliateFragment fragment = this.callback.this$0;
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
              new VerifyAffiliateFragment$postConnectedDevice$1(fragment),
              32,
              null);
  }

  public AffiliateOtpVerifiedListener(
  VerifyAffiliateFragment$postVerifyOTPApi$1 callback,
  String username,
  String password
  ) {
    super();
    this.callback = callback;
    this.username = username;
    this.password = password;
  }
}
