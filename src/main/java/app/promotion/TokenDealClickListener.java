/*
 * On click, shows the same prompt dialog as the web-view path and relabels its button with
 * ctaLabel. Pressing the button sends a GET for the token deal URL of the activity's dealId, using
 * the stored token. The response goes to TokenDealUrlCallback, which is given the dialog so it can
 * act on it once the request finishes. The dialog stays open while the request runs.
 */
package app.promotion;

import android.view.View;
import android.widget.Button;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity;
import com.galvovik.hometeamns.view.promotion.TokenDealUrlCallback;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import androidx.appcompat.app.AlertDialog;

public final class TokenDealClickListener implements View.OnClickListener {

    public final PromotionDetailActivity activity;

    public TokenDealClickListener(PromotionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final AlertDialog dialog = GlobalFunctionKt.showErrorDialog(activity, "", activity.messagePrompt);

        ((Button) dialog.findViewById(R.id.btn_dialog_error_got_it)).setText(activity.ctaLabel);

        ((Button) dialog.findViewById(R.id.btn_dialog_error_got_it)).setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The token is read from shared preferences at each press, not when the dialog was
                // built.
                new ApiClient(activity).get(SharedPrefManager.Companion.getInstance(activity).getToken(),
                        "/deals_promo_voucher/get_token_deal_url/" + activity.dealId, true, false,
                        true, new TokenDealUrlCallback(activity, dialog));
            }
        });
    }
}
