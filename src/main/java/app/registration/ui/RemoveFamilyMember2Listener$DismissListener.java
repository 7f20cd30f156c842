/*
 * A shared, stateless dialog button handler that dismisses whichever dialog reported the click,
 * whatever button index it receives.
 */
package app.registration.ui;

import android.content.DialogInterface;

public final class RemoveFamilyMember2Listener$DismissListener implements DialogInterface.OnClickListener {

    public static final RemoveFamilyMember2Listener$DismissListener instance = new RemoveFamilyMember2Listener$DismissListener();


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
