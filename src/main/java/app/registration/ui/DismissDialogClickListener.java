/*
 * Shared, stateless dialog button listener that only dismisses the dialog it was clicked in; used
 * as the cancel action.
 */
package app.registration.ui;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int it) {
        dialog.dismiss();
    }
}
