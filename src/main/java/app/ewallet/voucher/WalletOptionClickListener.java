/*
 * Handles a tap on one of the eWallet detail tabs. The tab view this listener was built for is
 * styled as selected, and every other view in the activity's tabViews list is styled as
 * unselected. The content text is then filled from the activity's description or its terms and
 * conditions, chosen by the numeric tag of the tapped view.
 */
package app.ewallet.voucher;

import app.util.AppUtilsKt;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;

import java.util.Objects;

public final class WalletOptionClickListener implements View.OnClickListener {
    public final EWalletDetailActivity walletActivity;
    public final View optionView;
    public final int selectedColor;
    public final int unselectedColor;
    public final int unselectedTextColor;

    public WalletOptionClickListener(EWalletDetailActivity walletActivity, View optionView, int selectedColor, int unselectedColor, int unselectedTextColor) {
        this.walletActivity = walletActivity;
        this.optionView = optionView;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.unselectedTextColor = unselectedTextColor;
    }

    @Override
    public final void onClick(View view) {
        this.optionView.findViewById(R.id.view_option).setBackgroundColor(this.selectedColor);
        ((TextView)this.optionView.findViewById(R.id.txt_option)).setTextColor(this.selectedColor);
        ((TextView)this.optionView.findViewById(R.id.txt_option)).setTypeface(this.walletActivity.getResources().getFont(R.font.helvetica_neue_medium), (int)Typeface.BOLD);
        // Views are compared with Objects.equals, so the listener's own tab is skipped here and
        // keeps the selected styling set above.
        int i = 0;
        for (int i2 = this.walletActivity.tabViews.size(); i < i2; i++) {
            if (!Objects.equals(this.walletActivity.tabViews.get(i), this.optionView)) {
                ((View)this.walletActivity.tabViews.get(i)).findViewById(R.id.view_option).setBackgroundColor(this.unselectedColor);
                ((TextView)((View)this.walletActivity.tabViews.get(i)).findViewById(R.id.txt_option)).setTextColor(this.unselectedTextColor);
                ((TextView)((View)this.walletActivity.tabViews.get(i)).findViewById(R.id.txt_option)).setTypeface(this.walletActivity.getResources().getFont(R.font.helvetica_neue_medium), (int)Typeface.NORMAL);
            }
        }
        EWalletDetailActivity activity = this.walletActivity;
        // The tag must be a string of digits. Tag 0 shows the description and tag 1 the terms. Any
        // other number leaves the content unchanged, although the tab styling has already been
        // applied.
        int tabId = Integer.parseInt(view.getTag().toString());

        TextView input;
        String content;
        if (tabId != 0) {
            if (tabId != 1) {
                return;
            }
            input = (TextView) activity.findCachedViewById(R.id.txt_e_wallet_content);
            content = activity.termsConditions;
        } else {
            input = (TextView) activity.findCachedViewById(R.id.txt_e_wallet_content);
            content = activity.description;
        }
        AppUtilsKt.setHtmlText(input, content);
    }
}
