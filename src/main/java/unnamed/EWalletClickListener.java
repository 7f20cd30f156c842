/*
 * Click handler for a voucher detail screen's merchant dialog, where caseIndex selects the action
 * and activity and dialog must be an EWalletDetailActivity and an AlertDialog. Case 0 posts the
 * merchant ID typed in the dialog to the redeem endpoint and leaves the response to
 * VerifyMerchantIdCallback, which gets the same activity and dialog. Case 1 dismisses the dialog
 * and resets the slide control and its labels.
 */
package unnamed;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomSlideSeekBar;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;
import com.galvovik.hometeamns.view.eWallet.VerifyMerchantIdCallback;

import java.util.HashMap;

public final class EWalletClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object activity;
    public final Object dialog;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                // The request is sent only when the activity's id differs from -999; otherwise the
                // field shows "Invalid Merchant ID" and nothing is sent.
                if (((EWalletDetailActivity) activity).id != -999) {
                    EditText edText = ((CustomTextField) ((androidx.appcompat.app.AlertDialog) dialog).findViewById(R.id.ed_confirm_editText)).getEdText();
                    // If getEdText() returns null, String.valueOf yields the text "null", and that
                    // goes into the path.
                    String merchantID = String.valueOf(edText != null ? edText.getText() : null);
                    // The path is tenants_redeem/<merchantID>/<id>. For example, merchant ID "M1"
                    // and id 42 give /deals_promo_voucher/tenants_redeem/M1/42. The access token
                    // comes from the shared preferences singleton.
                    new ApiClient((EWalletDetailActivity) activity).post(
                            SharedPrefManager.Companion.getInstance((EWalletDetailActivity) activity).getAccessToken(),
                            ("/deals_promo_voucher/tenants_redeem/"+merchantID + "/" + ((EWalletDetailActivity) activity).id),
                            true, new HashMap<>(), false, true,
                            new VerifyMerchantIdCallback((EWalletDetailActivity) activity, (androidx.appcompat.app.AlertDialog) dialog)
                    );
                } else {
                    ((CustomTextField) ((androidx.appcompat.app.AlertDialog) dialog).findViewById(R.id.ed_confirm_editText)).showError("Invalid Merchant ID");
                }
                return;
            case 1:
                ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
                // Progress goes back to 0 and the thumb drawable is replaced, so the seek bar is
                // back at its start once the dialog closes.
                CustomSlideSeekBar seekBar_e_wallet_slide = (CustomSlideSeekBar) ((EWalletDetailActivity) activity).findCachedViewById(R.id.seekBar_e_wallet_slide);
                seekBar_e_wallet_slide.setProgress(0);

                CustomSlideSeekBar seekBar_e_wallet_slide2 = (CustomSlideSeekBar) ((EWalletDetailActivity) activity).findCachedViewById(R.id.seekBar_e_wallet_slide);
                Context context = (EWalletDetailActivity) activity;
                int resource = R.drawable.ic_slide_right;
                seekBar_e_wallet_slide2.setThumb(context.getDrawable(resource));

                // The first label is shown and the second hidden, then the first is recolored with
                // black at 0.3 alpha.
                TextView txt_seekBar = (TextView) ((EWalletDetailActivity) activity).findCachedViewById(R.id.txt_seekBar);
                txt_seekBar.setVisibility(View.VISIBLE);

                TextView txt_seekBar2 = (TextView) ((EWalletDetailActivity) activity).findCachedViewById(R.id.txt_seekBar2);
                txt_seekBar2.setVisibility(View.GONE);

                ((TextView) ((EWalletDetailActivity) activity).findCachedViewById(R.id.txt_seekBar)).setTextColor(((EWalletDetailActivity) activity).colorWithAlpha(R.color.black, .3));

                AppUtilsKt.logScreenView(((EWalletDetailActivity) activity).firebaseAnalytics, "my_account_e_wallet_voucher_detail");
                return;
        }

        // Unknown caseIndex values throw a NullPointerException here.
        throw null;
    }

    public EWalletClickListener(int caseIndex, Object activity, Object dialog) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.dialog = dialog;
    }
}
