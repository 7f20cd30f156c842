/*
 * A shared, stateless dialog button handler that dismisses whichever dialog reported the click,
 * whatever button index it receives.
 */
package app.registration.ui;

import android.content.DialogInterface;

public final class RemoveFamilyMember3Listener$DismissListener implements DialogInterface.OnClickListener {

    public static final RemoveFamilyMember3Listener$DismissListener instance = new RemoveFamilyMember3Listener$DismissListener();


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
