/*
 * Closes the promotion screen on click by passing it to the activity's back handling, so it acts
 * like the system back key.
 */
package app.promotion;

import android.view.View;

import com.galvovik.hometeamns.view.promotion.PromotionCPActivity;

public final class PromotionBackClickListener implements View.OnClickListener {

    public final PromotionCPActivity activity;

    public PromotionBackClickListener(final PromotionCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
