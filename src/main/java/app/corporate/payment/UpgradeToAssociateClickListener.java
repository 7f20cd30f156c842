package app.corporate.payment;

import android.content.Context;
import android.view.View;

import com.galvovik.hometeamns.view.profile.corporate.fragment.UpgradeCorporateFragment$upgradeToAssociateAPI$1;

import java.util.HashMap;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

/**
 * Posts the selected product to upgradeto_associate_member, using the access token stored in
 * SharedPrefManager.
 */
public final class UpgradeToAssociateClickListener implements View.OnClickListener {
    public final UpgradeCorporateFragment fragment;

    public UpgradeToAssociateClickListener(UpgradeCorporateFragment upgradeCorporateFragment) {
        this.fragment = upgradeCorporateFragment;
    }

    @Override
    public final void onClick(View view) {
        UpgradeCorporateFragment upgradeCorporateFragment = this.fragment;
        ApiClient apiClient = new ApiClient(upgradeCorporateFragment.k());
        SharedPrefManager.Companion companion = SharedPrefManager.companion;
        Context context = upgradeCorporateFragment.v0();
        String accessToken = companion.getInstance(context).getAccessToken();
        HashMap hashMap = new HashMap();
        // selectedType is sent as it stands, so the request reflects whatever the fragment holds
        // at click time.
        hashMap.put("product_number", upgradeCorporateFragment.selectedType);
        AppUtilsKt.callApi(apiClient, accessToken, "/profile/upgradeto_associate_member", true, hashMap, false, false, new UpgradeCorporateFragment$upgradeToAssociateAPI$1(upgradeCorporateFragment), 32, null);
    }
}
