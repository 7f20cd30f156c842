/*
 * Starts a prepared intent from the notification adapter's activity on click, adding launch flags
 * before each start.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

public final class NewTaskClickListener implements View.OnClickListener
{
    public final NotificationAdapter adapter;
    public final Intent intent;

    public NewTaskClickListener(NotificationAdapter notificationAdapter, Intent intent)
    {
        this.adapter = notificationAdapter;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view)
    {
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
        this.intent.addFlags(872415232);
        // addFlags ORs into the stored intent, so repeated clicks leave the same flags set.
        this.adapter.getActivity().startActivity(this.intent);
    }
}
