/*
 * Click handler for editing a parent in the family membership list. It finds the gender of another
 * parent entry. It then opens AddEditFamilyMemberFragment in PARENT/EDIT mode with the clicked
 * member's JSON and that gender, pushed over the list with slide animations.
 */
package app.family.member;

import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import org.json.JSONObject;

import java.util.Objects;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

public final class ParentEditClickListener implements View.OnClickListener {
    public final FamilyMembershipListFragment fragment;
    public final int position;
    public final JSONObject member;

    public ParentEditClickListener(FamilyMembershipListFragment familyMembershipListFragment, int i, JSONObject jSONObject) {
        this.fragment = familyMembershipListFragment;
        this.position = i;
        this.member = jSONObject;
    }

    @Override
    public final void onClick(View view) {
        int length = this.fragment.familyMembers.length();
        String otherParentGender = null;
        // Every member except the clicked position is scanned. If several other entries are
        // Parent, the last one's gender is used, and if there are none the value stays null. Each
        // entry is expected to be a JSON object, because the result is used directly.
        for (int index = 0; index < length; index++) {
            JSONObject memberObject = this.fragment.familyMembers.optJSONObject(index);
            String relationship = memberObject.optString("relationship");
            String gender = memberObject.optString("gender");
            if (Objects.equals(relationship, "Parent") && index != this.position) {
                otherParentGender = gender;
            }
        }
        AddEditFamilyMemberFragment newInstance = AddEditFamilyMemberFragment.newInstance("PARENT", "EDIT", this.member.toString(), otherParentGender);
        FragmentActivity activity = this.fragment.requireActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Using add rather than replace keeps the list fragment underneath, and addToBackStack
        // lets back return to it.
        transaction.add(R.id.fl_family_membership, newInstance);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
