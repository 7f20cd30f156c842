/*
 * Click handler for the add/edit family member screen's back control that passes the click to the
 * hosting activity's back handling.
 */
package app.family.member;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

public final class FamilyMemberBackListener implements View.OnClickListener {
    public final AddEditFamilyMemberFragment fragment;

    public FamilyMemberBackListener(AddEditFamilyMemberFragment addEditFamilyMemberFragment) {
        this.fragment = addEditFamilyMemberFragment;
    }

    @Override
    public final void onClick(View view) {
        ComponentActivity activity = this.fragment.getActivity();
        // getActivity() is null once the fragment is detached, so a late click does nothing
        // instead of throwing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
