/*
 * Routes a tap on one of the guest home screen's category tiles to a screen. The tile's id, looked
 * up by position in the activity's category list, picks the destination. Id 1 opens the clubhouse
 * and id 3 opens facilities. Ids 2 and 4 open villa booking and the e-wallet vouchers only when
 * the needed session values are present; otherwise they reveal the guest login panel. Any other id
 * does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.GlobalApp;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GuestMenuClickListener implements View.OnClickListener {

    public final GuestHomeActivity activity;
    /**
     * Position in getCategoryItems(), read at click time, so the list must still hold this index
     * or get() throws.
     */
    public final int itemIndex;

    public GuestMenuClickListener(GuestHomeActivity activity, int i) {
        this.activity = activity;
        this.itemIndex = i;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int id = this.activity.getCategoryItems().get(this.itemIndex).getId();
        if (id == 1) {
            intent = new Intent(this.activity, ClubhouseActivity.class);
        } else if (id == 2) {
            // The module name is set before the login check, so it is recorded even when the login
            // panel is shown instead.
            this.activity.setModuleName("villa");
            GlobalApp.Companion companion = GlobalApp.Companion;
            boolean z = false;
            if (GlobalApp.userId.length() > 0) {
                z = true;
            }
            // Both userId and sessionToken must be non-empty. For example, userId "u1" with an
            // empty token still shows the login panel and returns without starting anything.
            if (z == false || GlobalApp.sessionToken.length() <= 0) {
                View findViewCached = this.activity.findCachedViewById(R.id.include_guest_login);
                Intrinsics.checkNotNullExpressionValue(findViewCached, "include_guest_login");
                findViewCached.setVisibility(View.VISIBLE);
                return;
            }
            intent = new Intent(this.activity, MyBookingActivity.class);
            intent.putExtra("type", "villa_access");
            intent.putExtra("isGuest", true);
            // Guest villa bookings pass the device id as the access token, together with the
            // isGuest flag.
            intent.putExtra("guest_access_token", GlobalApp.deviceId);
        } else if (id == 3) {
            intent = new Intent(this.activity, FacilitiesActivity.class);
        } else if (id != 4) {
            return;
        } else {
            this.activity.setModuleName("wallet");
            GlobalApp.Companion companion2 = GlobalApp.Companion;
            boolean z2 = false;
            if (GlobalApp.accountName.length() > 0) {
                z2 = true;
            }
            // Wallet access depends on accountName and termsVersion instead, and both must be
            // non-empty.
            if (z2 == false || GlobalApp.termsVersion.length() <= 0) {
                View findViewCached2 = this.activity.findCachedViewById(R.id.include_guest_login);
                Intrinsics.checkNotNullExpressionValue(findViewCached2, "include_guest_login");
                findViewCached2.setVisibility(View.VISIBLE);
                return;
            }
            intent = new Intent(this.activity, EWalletVoucherActivity.class);
            intent.putExtra("type", "guest");
        }
        // Each branch that doesn't return leaves a ready Intent here.
        this.activity.startActivity(intent);
    }
}
