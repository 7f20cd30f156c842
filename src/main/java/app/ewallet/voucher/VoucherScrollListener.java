/*
 * Loads the next page of vouchers when the scroll view reports that its bottom was reached, but
 * only while the activity says more pages exist.
 */
package app.ewallet.voucher;

import android.view.View;

import com.galvovik.hometeamns.utility.ResponsiveScrollView;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;

import java.util.Objects;

public final class VoucherScrollListener implements ResponsiveScrollView.BottomChangedListener {

    public final EWalletVoucherActivity voucherActivity;

    public VoucherScrollListener(EWalletVoucherActivity activity) {
        this.voucherActivity = activity;
    }

    @Override
    public void onBottomReached(View view) {
        if (this.voucherActivity.hasMorePages) {
            // The page number is advanced before either fetch is called. Guest users go through a
            // separate fetch method.
            this.voucherActivity.pageNumber++;
            String str = this.voucherActivity.userType;
            if (Objects.equals(str, "guest")) {
                this.voucherActivity.fetchGuestVouchers();
            } else {
                this.voucherActivity.fetchVouchers();
            }
        }
    }
}
