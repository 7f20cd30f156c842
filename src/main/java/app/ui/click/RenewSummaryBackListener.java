/*
 * Sends a tap on the summary screen's back control through the activity's own back handling, so it
 * acts like the system back button.
 */
package app.ui.click;

import android.view.View;

import com.galvovik.hometeamns.view.renew.RenewSummaryActivity;

public final class RenewSummaryBackListener implements View.OnClickListener {

    public final RenewSummaryActivity activity;

    public RenewSummaryBackListener(RenewSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        activity.onBackPressed();
    }
}
