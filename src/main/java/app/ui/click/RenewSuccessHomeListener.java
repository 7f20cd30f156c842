/*
 * Leaves the renewal payment success screen by starting HomeActivity as the root of a fresh task,
 * so pressing back from home does not return to the renewal screens.
 */
package app.ui.click;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.renew.RenewPaymentSuccessActivity;

public final class RenewSuccessHomeListener implements View.OnClickListener {

    public final RenewPaymentSuccessActivity activity;

    public RenewSuccessHomeListener(RenewPaymentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(335577088);
        // The success activity is not finished here; the task-clearing flags remove it from the
        // back stack.
        activity.startActivity(intent);
    }
}
