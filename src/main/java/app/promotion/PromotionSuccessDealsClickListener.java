/*
 * Opens the deals screen from the promotion success screen with type "success". The task is
 * cleared, so the deals screen starts a fresh stack and back cannot return to the success screen.
 */
package app.promotion;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity;
import com.galvovik.hometeamns.view.promotion.PromotionSuccessActivity;

public final class PromotionSuccessDealsClickListener implements View.OnClickListener {

    public final PromotionSuccessActivity activity;

    public PromotionSuccessDealsClickListener(final PromotionSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(activity, PromotionDealsActivity.class);

        intent.putExtra("type", "success");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
    }
}
