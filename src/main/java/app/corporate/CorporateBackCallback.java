/*
 * Handles back presses in the corporate activity. If the fragment in the corporate container is
 * the upgrade fragment, the activity closes. Otherwise the header text is cleared and the top
 * back-stack entry is popped.
 */
package app.corporate;

import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.corporate.payment.UpgradeCorporateFragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity;

public final class CorporateBackCallback extends OnBackPressedCallback {
    public final CorporateActivity activity;

    public CorporateBackCallback(CorporateActivity corporateActivity, boolean z) {
        super(z);
        this.activity = corporateActivity;
    }

    @Override
    public void handleOnBackPressed() {
        // Only the fragment currently in fl_corporate is checked, so back from the upgrade screen
        // leaves the whole activity.
        if (this.activity.getSupportFragmentManager().findFragmentById(R.id.fl_corporate) instanceof UpgradeCorporateFragment) {
            this.activity.finish();
            return;
        }
        CorporateActivity corporateActivity = this.activity;
        TextView textView = (TextView) corporateActivity.findCachedViewById(R.id.txt_corporate_header);
        textView.setText("");
        corporateActivity.getSupportFragmentManager().popBackStack();
    }
}
