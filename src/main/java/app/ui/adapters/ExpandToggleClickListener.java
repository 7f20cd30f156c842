/*
 * Expands or collapses one notification row. It reads the item's open flag, shows the content with
 * the up arrow when the row is closed, or hides it with the down arrow when it is open, and then
 * flips the flag.
 */
package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.R;

public final class ExpandToggleClickListener implements View.OnClickListener
{
    public final NotificationAdapter adapter;
    public final int position;
    public final NotificationAdapter.NotificationHolder holder;

    public ExpandToggleClickListener(NotificationAdapter notificationAdapter, int position, NotificationAdapter.NotificationHolder notificationHolder)
    {
        this.adapter = notificationAdapter;
        this.position = position;
        this.holder = notificationHolder;
    }

    @Override
    public final void onClick(View view)
    {
        if (!adapter.getNotifications().get(position).isOpen())
        {
            holder.getArrowView().setImageResource(R.drawable.ic_notification_arrow_up);
            holder.getContentLayout().setVisibility(View.VISIBLE);
        }
        else
        {
            holder.getArrowView().setImageResource(R.drawable.ic_notification_arrow_down);
            holder.getContentLayout().setVisibility(View.GONE);
        }
        // The flag is flipped after the views change, so the check above sees the state before
        // this click; for example, open=false shows the content and ends with open=true.
        adapter.getNotifications().get(position).setOpen(!adapter.getNotifications().get(position).isOpen());
    }
}
