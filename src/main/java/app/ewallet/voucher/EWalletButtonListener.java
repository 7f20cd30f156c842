/*
 * Closes the eWallet detail screen when its button is clicked, by passing the click straight to
 * the activity's own back handling.
 */
package app.ewallet.voucher;

import android.view.View;

import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;

public final class EWalletButtonListener implements View.OnClickListener {
    public final EWalletDetailActivity walletActivity;

    public EWalletButtonListener(EWalletDetailActivity walletActivity) {
        this.walletActivity = walletActivity;
    }

    @Override
    public final void onClick(View v) {

        walletActivity.onBackPressed();

    }
}
