/*
 * Click handler that asks the server to upgrade the user to an associate member, using the product
 * number selected in the upgrade fragment. The response goes to UpgradeToAssociateCallback, which
 * is given the same fragment.
 */
package app.corporate.payment;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import app.network.ApiClient;
import app.storage.SharedPrefManager;

public final class UpgradeToAssociateClickListener implements View.OnClickListener {
    public final UpgradeCorporateFragment fragment;

    public UpgradeToAssociateClickListener(UpgradeCorporateFragment upgradeCorporateFragment) {
        this.fragment = upgradeCorporateFragment;
    }

    @Override
    public final void onClick(View view) {
        UpgradeCorporateFragment upgradeCorporateFragment = this.fragment;
        ApiClient apiClient = new ApiClient(upgradeCorporateFragment.getActivity());
        SharedPrefManager.Companion companion = SharedPrefManager.Companion;
        Context context = upgradeCorporateFragment.requireContext();
        // The stored access token is read on each click, not cached, and is sent with the post.
        String accessToken = companion.getInstance(context).getAccessToken();
        HashMap hashMap = new HashMap();
        hashMap.put("product_number", upgradeCorporateFragment.selectedType);
        apiClient.post(accessToken, "/profile/upgradeto_associate_member", true, hashMap, false, true, new UpgradeToAssociateCallback(upgradeCorporateFragment));
    }
}
