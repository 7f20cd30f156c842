/*
 * Dialog button handler that sends a FamilyMemberFragment back to its list page. caseIndex 0 and 1
 * make the same call on the fragment taken from the holder.
 */
package unnamed;

import android.content.DialogInterface;

import app.registration.ui.FamilyMemberFragment;

import com.galvovik.hometeamns.view.registration.fragment.FamilyMemberFragmentGetTypesApi1;

public final class FamilyMemberDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    /**
     * Must be a FamilyMemberFragmentGetTypesApi1; it is cast, not checked.
     */
    public final Object fragmentHolder;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (caseIndex) {
            case 0:
                FamilyMemberFragment.showListPage(((FamilyMemberFragmentGetTypesApi1) fragmentHolder).getFragment());
                return;
            case 1:
                FamilyMemberFragment.showListPage(((FamilyMemberFragmentGetTypesApi1) fragmentHolder).getFragment());
                return;
        }

        // Any other caseIndex throws a NullPointerException.
        throw null;
    }

    public FamilyMemberDialogClickListener(int caseIndex, Object fragmentHolder) {
        this.caseIndex = caseIndex;
        this.fragmentHolder = fragmentHolder;
    }
}
