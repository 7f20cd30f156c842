/*
 * Opens the add-family-member screen for one relationship type chosen by kind: 0 spouse, 1 parent,
 * 2 child, 3 social. Each click builds a new AddEditFamilyMemberFragment in ADD mode and adds it
 * into the family membership container of the activity that hosts the FamilyMembershipListFragment
 * held in target. For a parent, the gender of the last listed parent is passed along; the other
 * kinds pass null.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import java.util.Objects;

import org.json.JSONObject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import app.family.member.FamilyMembershipListFragment;

/**
 * Keeps no state beyond kind and target, and every click builds a fresh fragment.
 */
public final class FamilyMemberAddClickListener implements View.OnClickListener {
    /**
     * Any value outside 0 to 3 makes onClick throw a NullPointerException through throw null.
     */
    public final int kind;
    /**
     * Must be a FamilyMembershipListFragment; it supplies the activity and, for parents, the
     * member list.
     */
    public final Object target;

    @Override
    public final void onClick(final View v) {
        switch (this.kind) {
            default: {
                throw null;
            }
            case 3: {
                // Every kind uses the same container, the same four animations and the same
                // addToBackStack(null) and commit() calls. Only the type string and the gender passed to newInstance
                // differ.
                final AddEditFamilyMemberFragment child = AddEditFamilyMemberFragment.newInstance("SOCIAL", "ADD", null, null);
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // so a click must arrive while it is attached.
                final FragmentActivity activity = ((FamilyMembershipListFragment)this.target).requireActivity();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Custom slide animations for the enter and exit, and the platform's slide
                // animations for popping back.
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // add keeps the list fragment in the container under the new form, and
                // addToBackStack lets Back remove the form again.
                transaction.add(R.id.fl_family_membership, child);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            case 2: {
                final AddEditFamilyMemberFragment child = AddEditFamilyMemberFragment.newInstance("CHILD", "ADD", null, null);
                final FragmentActivity activity = ((FamilyMembershipListFragment)this.target).requireActivity();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.fl_family_membership, child);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            case 1: {
                // Scans every member and keeps the gender of the last one whose relationship is
                // exactly Parent. Example: Parent M, Child F, Parent F gives F; with no parent the
                // value stays null. A missing gender gives an empty string through optString.
                final int length = ((FamilyMembershipListFragment)this.target).familyMembers.length();
                int i = 0;
                String parentGender = null;
                while (i < length) {
                    final JSONObject member = ((FamilyMembershipListFragment)this.target).familyMembers.optJSONObject(i);
                    final String relationship = member.optString("relationship");
                    final String gender = member.optString("gender");
                    String s = parentGender;
                    if (Objects.equals(relationship, "Parent")) {
                        s = gender;
                    }
                    ++i;
                    parentGender = s;
                }
                // The gender found goes in as the fourth argument; the third argument is null for
                // every kind.
                final AddEditFamilyMemberFragment child = AddEditFamilyMemberFragment.newInstance("PARENT", "ADD", null, parentGender);
                final FragmentActivity activity = ((FamilyMembershipListFragment)this.target).requireActivity();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.fl_family_membership, child);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
            case 0: {
                final AddEditFamilyMemberFragment child = AddEditFamilyMemberFragment.newInstance("SPOUSE", "ADD", null, null);
                final FragmentActivity activity = ((FamilyMembershipListFragment)this.target).requireActivity();
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.fl_family_membership, child);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            }
        }
    }

    public FamilyMemberAddClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
