/*
 * Click handler on the upgrade success screen that starts the home activity with extra intent
 * flags.
 */
package app.corporate;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.profile.corporate.UpgradeCorporateSuccessActivity;

public final class UpgradeSuccessClickListener implements View.OnClickListener {
    public final UpgradeCorporateSuccessActivity activity;

    public UpgradeSuccessClickListener(UpgradeCorporateSuccessActivity upgradeCorporateSuccessActivity) {
        this.activity = upgradeCorporateSuccessActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, HomeActivity.class);
        // The combined flag value goes to addFlags unchanged, and the success activity is not
        // finished here.
        intent.addFlags(335577088);
        this.activity.startActivity(intent);
    }
}
