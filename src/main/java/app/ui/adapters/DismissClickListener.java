/*
 * A stateless dialog button handler that only dismisses the dialog, so callers can share the one
 * static instance.
 */
package app.ui.adapters;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
