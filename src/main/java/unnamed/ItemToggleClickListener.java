/*
 * Submits a family-member form for FamilyMemberFragment in three steps: validate, gather the
 * fields from the stored view, then upload. Both modes run the same steps. The upload runs only
 * when validateInputs returns true, so invalid input makes the click do nothing further here.
 * uploadMemberData is called only after collectFormData has read the view.
 */
package unnamed;

import app.registration.ui.FamilyMemberFragment;

import android.view.View;

public final class ItemToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    /**
     * The stored view is what the fragment validates and reads, not the clicked view passed to
     * onClick.
     */
    public final Object view;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                if (FamilyMemberFragment.validateInputs((FamilyMemberFragment) this.owner, (View) this.view)) {
                    FamilyMemberFragment.collectFormData((FamilyMemberFragment) this.owner, (View) this.view);
                    FamilyMemberFragment.uploadMemberData((FamilyMemberFragment) this.owner);
                    break;
                }
                break;
            }
            case 1: {
                if (FamilyMemberFragment.validateInputs((FamilyMemberFragment) this.owner, (View) this.view)) {
                    FamilyMemberFragment.collectFormData((FamilyMemberFragment) this.owner, (View) this.view);
                    FamilyMemberFragment.uploadMemberData((FamilyMemberFragment) this.owner);
                    break;
                }
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public ItemToggleClickListener(int mode, Object owner, Object view) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }
}
