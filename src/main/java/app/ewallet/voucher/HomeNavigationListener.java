/*
 * Sends the user from the redeem success screen to the home activity when clicked, with launch
 * flags set on the intent before it is started.
 */
package app.ewallet.voucher;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.eWallet.RedeemSuccessActivity;

public final class HomeNavigationListener implements View.OnClickListener {

    public final RedeemSuccessActivity redeemActivity;

    public HomeNavigationListener(RedeemSuccessActivity activity) {
        this.redeemActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent forward = new Intent(this.redeemActivity, HomeActivity.class);
        // new task, clear task and clear top
        forward.addFlags(335577088);
        // The redeem activity serves as the launching context for the home screen.
        this.redeemActivity.startActivity(forward);
    }
}
