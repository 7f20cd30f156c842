/*
 * Switches the voucher list between the My Vouchers and Expired tabs of EWalletVoucherActivity.
 * Action 0 selects My Vouchers and action 1 selects Expired: the chosen card gets the dark blue
 * background and the active text colour passed in, while the other card and label are greyed. The
 * activity's tab field is only changed, and refreshVouchers only called, when the tap moves to a
 * different tab.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;

public final class VoucherTabClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Text colour for the selected label, given by the creator; the unselected label uses a fixed
     * grey.
     */
    public final int activeColor;
    public final Object activity;

    public VoucherTabClickListener(int action, int activeColor, Object activity) {
        this.action = action;
        this.activeColor = activeColor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ((CardView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.card_my_vouchers)).setCardBackgroundColor(Color.parseColor("#275799"));
            ((CardView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.card_expired)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_my_vouchers)).setTextColor(this.activeColor);
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_expired)).setTextColor(Color.parseColor("#9F9F9F"));
            // Guard against reloading: tapping the tab already selected only restyles, e.g. tab
            // my_vouchers with action 0 skips the refresh.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(((EWalletVoucherActivity) this.activity).tab, "my_vouchers")) {
                ((EWalletVoucherActivity) this.activity).tab = "my_vouchers";
                ((EWalletVoucherActivity) this.activity).refreshVouchers();
            }
        } else if (i == 1) {
            ((CardView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.card_my_vouchers)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((CardView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.card_expired)).setCardBackgroundColor(Color.parseColor("#275799"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_my_vouchers)).setTextColor(Color.parseColor("#9F9F9F"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_expired)).setTextColor(this.activeColor);
            // Same guard for Expired: a first tap coming from my_vouchers sets tab to expired and
            // then reloads.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(((EWalletVoucherActivity) this.activity).tab, "expired")) {
                ((EWalletVoucherActivity) this.activity).tab = "expired";
                ((EWalletVoucherActivity) this.activity).refreshVouchers();
            }
        } else {
            // Only actions 0 and 1 exist; others throw a NullPointerException.
            throw null;
        }
    }
}
