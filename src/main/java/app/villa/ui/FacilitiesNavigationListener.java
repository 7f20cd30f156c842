/*
 * After a villa payment succeeds, opens the facilities activity with the boolean extra
 * isFromPayment set to true. It adds the same raw flag value that HomeNavigationListener uses.
 */
package app.villa.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.villa.VillaPaymentSuccessActivity;

public final class FacilitiesNavigationListener implements View.OnClickListener {
    public final VillaPaymentSuccessActivity activity;

    public FacilitiesNavigationListener(VillaPaymentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, FacilitiesActivity.class);
        intent.putExtra("isFromPayment", true);
        intent.addFlags(335577088);
        this.activity.startActivity(intent);
    }
}
