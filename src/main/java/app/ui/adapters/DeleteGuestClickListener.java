/*
 * Asks for confirmation before deleting a guest row, with button labels taken from string
 * resources. On confirm, it passes the guest at the stored position to the controller's selection
 * listener; the negative button only dismisses the dialog through the shared DismissClickListener.
 * Nothing is removed from any list here, so any removal is left to whatever the listener does.
 */
package app.ui.adapters;

import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

public final class DeleteGuestClickListener implements View.OnClickListener {
    public final ShareAccessAdapter controller;
    public final int position;

    public DeleteGuestClickListener(ShareAccessAdapter shareAccessAdapter, int i) {
        this.controller = shareAccessAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.controller.activity;
        String string = activity.getString(R.string.positive_button);
        String string2 = this.controller.activity.getString(R.string.negative_button);
        GlobalFunctionKt.showConfirmDialog(activity, "", "Are you sure you want to delete?", string, string2, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Hand the confirmed guest to the controller's listener, if one is set
                Function1 listener = controller.selectionListener;
                if (listener != null) {
                    // The item is looked up when the user confirms, not when the row was bound,
                    // using the position captured at bind time.
                    listener.invoke(controller.items.get(position));
                }
            }
        }, DismissClickListener.instance);
    }
}
