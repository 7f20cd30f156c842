/*
 * Drives a slide-to-redeem seek bar on the eWallet detail screen. As the thumb moves, the card
 * behind it turns more orange, and the thumb icon changes near the end. On release, the bar snaps
 * to 0 or 100 around a threshold of 90 and swaps which of two labels is shown. A snap to 100 logs
 * a screen view with Firebase Analytics and opens a confirmation dialog that cannot be cancelled,
 * with its buttons wired to the activity and the dialog.
 */
package app.ewallet.voucher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;

import unnamed.EWalletClickListener;

import app.util.AppUtilsKt;


public final class SlideToRedeemListener implements SeekBar.OnSeekBarChangeListener {

    public final EWalletDetailActivity walletActivity;

    public SlideToRedeemListener(EWalletDetailActivity activity) {
        this.walletActivity = activity;
    }

    /**
     * Runs on every progress change, including the setProgress calls made on release. Progress
     * divided by 100 becomes the tint's alpha, so 45 gives 0.45 and 100 gives full orange.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        ((MaterialCardView) this.walletActivity.findCachedViewById(R.id.card_seekBar)).setCardBackgroundColor(this.walletActivity.colorWithAlpha(R.color.orange, i / 100.0));
        // 90 is the same cutoff used on release, so the done icon appears exactly when letting go
        // would complete the slide.
        if (i < 90) {
            seekBar.setThumb(this.walletActivity.getDrawable(R.drawable.ic_slide_right));
        } else {
            seekBar.setThumb(this.walletActivity.getDrawable(R.drawable.ic_slide_done));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() < 90) {
            // Resetting to 0 here also runs onProgressChanged, which clears the card tint.
            seekBar.setProgress(0);
            seekBar.setThumb(this.walletActivity.getDrawable(R.drawable.ic_slide_right));
            TextView txt_seekBar = (TextView) this.walletActivity.findCachedViewById(R.id.txt_seekBar);
            txt_seekBar.setVisibility(View.VISIBLE);
            TextView txt_seekBar2 = (TextView) this.walletActivity.findCachedViewById(R.id.txt_seekBar2);
            txt_seekBar2.setVisibility(View.GONE);
        } else {
            seekBar.setProgress(100);
            seekBar.setThumb(this.walletActivity.getDrawable(R.drawable.ic_slide_done));
            TextView txt_seekBar3 = (TextView) this.walletActivity.findCachedViewById(R.id.txt_seekBar);
            txt_seekBar3.setVisibility(View.GONE);
            TextView txt_seekBar22 = (TextView) this.walletActivity.findCachedViewById(R.id.txt_seekBar2);
            txt_seekBar22.setVisibility(View.VISIBLE);
        }
        // After the snap above, progress is 100 only when the release point was 90 or higher.
        if (seekBar.getProgress() == 100) {
            EWalletDetailActivity activity = this.walletActivity;
            FirebaseAnalytics firebaseAnalytics = activity.firebaseAnalytics;
            AppUtilsKt.logScreenView(firebaseAnalytics, "my_account_e_wallet_voucher_merchant_id_validation");
            // confirmation dialog asking for the merchant ID
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            // Back presses and outside touches do not close this dialog; the two buttons wired
            // below are the only controls left.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                // A colour value of 0 is fully transparent, so only the inflated layout is drawn,
                // without a default dialog frame behind it.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
            ((TextView) dialogView.findViewById(R.id.txt_confirm_title)).setText("Merchant ID No:");
            TextView messageView = dialogView.findViewById(R.id.txt_confirm_message);
            AppUtilsKt.setHtmlText(messageView, "Approach the staff to input the merchant ID to redeem the voucher");
            ((Button) dialog.findViewById(R.id.btn_confirm_positive)).setOnClickListener(new EWalletClickListener(0, activity, dialog));
            ((Button) dialog.findViewById(R.id.btn_confirm_cancel)).setOnClickListener(new EWalletClickListener(1, activity, dialog));
        }
    }
}
