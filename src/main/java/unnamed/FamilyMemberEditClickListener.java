/*
 * Opens an edit form for one family member over the membership list: action 0 opens it for a
 * spouse and action 1 for a child, and both pass the member's JSON record to the form as a string.
 * host must be the FamilyMembershipListFragment and data must be a JSONObject. Both are cast
 * without checks, so a wrong type fails with ClassCastException on click. The form goes into the
 * fl_family_membership container in a transaction on the back stack, so Back removes it and shows
 * the list again.
 */
package unnamed;

import android.view.View;

import app.family.member.FamilyMembershipListFragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import org.json.JSONObject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

// helper for multiple lambdas
public final class FamilyMemberEditClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 or 1 makes onClick throw a
     * NullPointerException.
     */
    public final int action;
    public final Object host;
    public final Object data;

    public FamilyMemberEditClickListener(int action, Object host, Object data) {
        this.action = action;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
        case 0:
            final FamilyMembershipListFragment fragment = (FamilyMembershipListFragment) host;
            final AddEditFamilyMemberFragment addEditFamilyMemberFragment = AddEditFamilyMemberFragment.newInstance("SPOUSE", "EDIT", ((JSONObject) data).toString(), null);
            final FragmentActivity requireActivity = fragment.requireActivity();
            final FragmentManager fragmentManager = requireActivity.getSupportFragmentManager();
            final FragmentTransaction fragmentTransactionCompat = fragmentManager.beginTransaction();
            // The new screen slides in from the right and the list slides out to the left; the
            // last two animations play the reverse when the back stack pops.
            fragmentTransactionCompat.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // add, not replace, so the list fragment stays attached under the form while it is
            // shown.
            fragmentTransactionCompat.add(R.id.fl_family_membership, addEditFamilyMemberFragment);
            // The null name puts this transaction on the back stack unnamed, so one Back press
            // undoes just this add.
            fragmentTransactionCompat.addToBackStack(null);
            fragmentTransactionCompat.commit();
            return;
        case 1:
            final FamilyMembershipListFragment fragment3 = (FamilyMembershipListFragment) host;
            final AddEditFamilyMemberFragment addEditFamilyMemberFragment2 = AddEditFamilyMemberFragment.newInstance("CHILD", "EDIT", ((JSONObject) data).toString(), null);
            final FragmentActivity requireActivity2 = fragment3.requireActivity();
            final FragmentManager fragmentManager2 = requireActivity2.getSupportFragmentManager();
            final FragmentTransaction fragmentTransactionCompat2 = fragmentManager2.beginTransaction();
            fragmentTransactionCompat2.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransactionCompat2.add(R.id.fl_family_membership, addEditFamilyMemberFragment2);
            fragmentTransactionCompat2.addToBackStack(null);
            fragmentTransactionCompat2.commit();
            return;
        default:
            // throw null raises a NullPointerException for any action outside 0 and 1.
            throw null;
        }
    }
}
