/*
 * Opens EWalletDetailActivity for one e-wallet row. When clicked, it reads the item at the stored
 * position from the adapter's list. Only items whose status equals "available", ignoring case,
 * react; clicks on all other items do nothing.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;

public final class EWalletClickListener implements View.OnClickListener {
    public final EWalletAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View it) {
        if ("available".equalsIgnoreCase(adapter.items.get(position).getStatus())) {
            // hasSlide is true when the item's transaction access contains "TenantRedemption". It
            // goes to the detail screen along with the item's id, image, title, description and
            // terms.
            boolean hasSlide = adapter.items.get(position).getTransactionAccess().contains("TenantRedemption");

            Intent intent = new Intent(adapter.activity, EWalletDetailActivity.class);
            intent.putExtra("id", adapter.items.get(position).getId());
            intent.putExtra("image", adapter.items.get(position).getImage());
            intent.putExtra("title", adapter.items.get(position).getTitle());
            intent.putExtra("description", adapter.items.get(position).getDescription());
            intent.putExtra("terms_conditions", adapter.items.get(position).getTermsConditions());
            intent.putExtra("hasSlide", hasSlide);
            adapter.activity.startActivity(intent);
        }
    }

    public EWalletClickListener(EWalletAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }
}
