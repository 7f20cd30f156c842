/*
 * Handles clicks on the e-wallet voucher screen, one listener per control, with the int action
 * choosing the behaviour: 0 goes back, 1 jumps to the home screen for the user type, and 2 and 3
 * switch the highlighted tab between HomeTeamNS and Merchants. Every branch casts the held object
 * to EWalletVoucherActivity, so the listener only works on views of that activity. The tab
 * branches restyle both labels and both indicators before calling the activity's static selectTab,
 * so the two tabs end in opposite states.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;

public final class EWalletTabClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; values outside 0 to 3 make onClick throw.
     */
    public final int action;
    /**
     * Held as Object and cast on each use, so an object of another type gives a ClassCastException
     * on the first click.
     */
    public final Object activity;

    public EWalletTabClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            ((EWalletVoucherActivity) this.activity).onBackPressed();
        } else if (i == 1) {
            Intent intent;
            // Intrinsics.areEqual is null-safe, so a null userType counts as not guest and leads
            // to HomeActivity with the drawer open.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(((EWalletVoucherActivity) this.activity).userType, "guest")) {
                intent = new Intent((EWalletVoucherActivity) this.activity, HomeActivity.class);
                intent.putExtra("isDrawerOpen", true);
            } else {
                intent = new Intent((EWalletVoucherActivity) this.activity, GuestHomeActivity.class);
            }
            // The same flag set is added for both targets, so either home screen is reached the
            // same way.
            intent.addFlags(335577088);
            ((EWalletVoucherActivity) this.activity).startActivity(intent);
        } else if (i == 2) {
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_homeTeamNS)).setTextColor(Color.parseColor("#FF7F3D"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_homeTeamNS)).setTypeface(((EWalletVoucherActivity) this.activity).getResources().getFont(R.font.helvetica_neue_bold), 0);
            // checkNotNullExpressionValue throws at once with the given name if the indicator view
            // is missing.
            View homeTeamNsIndicator = ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.view_e_wallet_participating_homeTeamNS);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(homeTeamNsIndicator, "view_e_wallet_participating_homeTeamNS");
            homeTeamNsIndicator.setVisibility(View.VISIBLE);
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_participating_merchants)).setTextColor(Color.parseColor("#282828"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_participating_merchants)).setTypeface(((EWalletVoucherActivity) this.activity).getResources().getFont(R.font.helvetica_neue_medium), 0);
            View merchantsIndicator = ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.view_e_wallet_participating_merchants);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(merchantsIndicator, "view_e_wallet_participating_merchants");
            merchantsIndicator.setVisibility(View.INVISIBLE);
            // Styling is done first; the key HomeTeamNS is the only thing telling selectTab which
            // tab was chosen.
            EWalletVoucherActivity.selectTab((EWalletVoucherActivity) this.activity, "HomeTeamNS");
        } else if (i != 3) {
            // throw null raises a NullPointerException, so an unknown action fails on the first
            // click.
            throw null;
        } else {
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_homeTeamNS)).setTextColor(Color.parseColor("#282828"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_homeTeamNS)).setTypeface(((EWalletVoucherActivity) this.activity).getResources().getFont(R.font.helvetica_neue_medium), 0);
            // Mirror of action 2: HomeTeamNS is dimmed to grey medium with its indicator hidden,
            // while Merchants gets the orange bold style and a visible indicator.
            View homeTeamNsIndicator2 = ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.view_e_wallet_participating_homeTeamNS);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(homeTeamNsIndicator2, "view_e_wallet_participating_homeTeamNS");
            homeTeamNsIndicator2.setVisibility(View.INVISIBLE);
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_participating_merchants)).setTextColor(Color.parseColor("#FF7F3D"));
            ((TextView) ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.txt_e_wallet_participating_merchants)).setTypeface(((EWalletVoucherActivity) this.activity).getResources().getFont(R.font.helvetica_neue_bold), 0);
            View merchantsIndicator2 = ((EWalletVoucherActivity) this.activity).findCachedViewById(R.id.view_e_wallet_participating_merchants);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(merchantsIndicator2, "view_e_wallet_participating_merchants");
            merchantsIndicator2.setVisibility(View.VISIBLE);
            // Passes Merchants so the activity switches to that tab.
            EWalletVoucherActivity.selectTab((EWalletVoucherActivity) this.activity, "Merchants");
        }
    }
}
