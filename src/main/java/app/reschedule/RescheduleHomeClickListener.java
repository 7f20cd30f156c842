/*
 * Sends the user from the reschedule success screen to the home screen. The task is cleared, so
 * home becomes the only activity and back cannot return to the success page.
 */
package app.reschedule;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.reschedule.RescheduleSuccessActivity;

public final class RescheduleHomeClickListener implements View.OnClickListener {

    public final RescheduleSuccessActivity activity;

    public RescheduleHomeClickListener(final RescheduleSuccessActivity activity) {
            this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(activity, HomeActivity.class);

        // CLEAR_TASK takes effect only together with NEW_TASK, which is why both are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
    }
}
