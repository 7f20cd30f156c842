package unnamed;

import android.view.View;

import app.family.member.FamilyMembershipListFragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import org.json.JSONObject;

import t2.p.b.a_2;
import t2.p.b.d0;
import t2.p.b.q;

// helper for multiple lambdas
public final class FamilyMemberEditClickListener implements View.OnClickListener {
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
            final q requireActivity = fragment.requireActivity();
            final d0 fragmentManager = requireActivity.r();
            final a_2 fragmentTransactionCompat = new a_2(fragmentManager);
            fragmentTransactionCompat.i(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransactionCompat.b(R.id.fl_family_membership, addEditFamilyMemberFragment);
            fragmentTransactionCompat.d(null);
            fragmentTransactionCompat.e();
            return;
        case 1:
            final FamilyMembershipListFragment fragment3 = (FamilyMembershipListFragment) host;
            final AddEditFamilyMemberFragment addEditFamilyMemberFragment2 = AddEditFamilyMemberFragment.newInstance("CHILD", "EDIT", ((JSONObject) data).toString(), null);
            final q requireActivity2 = fragment3.requireActivity();
            final d0 fragmentManager2 = requireActivity2.r();
            final a_2 fragmentTransactionCompat2 = new a_2(fragmentManager2);
            fragmentTransactionCompat2.i(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransactionCompat2.b(R.id.fl_family_membership, addEditFamilyMemberFragment2);
            fragmentTransactionCompat2.d(null);
            fragmentTransactionCompat2.e();
            return;
        default:
            throw null;
        }
    }
}
