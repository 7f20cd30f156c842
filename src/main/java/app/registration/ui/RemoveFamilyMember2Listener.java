/*
 * Removes the family member with id 2 from the family social fragment once the user confirms a
 * dialog. On confirmation it deletes the matching JSON entry from the fragment's familyMembers
 * array, takes the member's view out of the ln_parent layout, lowers parentCount, shows the
 * add-parent control again and drops the view from parentViews. Nothing changes if no entry with
 * id 2 exists.
 */
package app.registration.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import java.util.Objects;

public final class RemoveFamilyMember2Listener implements View.OnClickListener {
    public final FamilySocialFragment fragment;
    public final View memberView;
    public final View parentView;

    public RemoveFamilyMember2Listener(FamilySocialFragment fragment, View memberView, View parentView) {
        this.fragment = fragment;
        this.memberView = memberView;
        this.parentView = parentView;
    }

    @Override
    public final void onClick(View v) {
        // Context and button labels are read when the button is clicked, so the fragment must
        // still be attached to its activity at that moment.
        Context context = this.fragment.requireContext();
        String string = this.fragment.requireActivity().getString(R.string.positive_button);
        String positiveButton = string;
        String string2 = this.fragment.requireActivity().getString(R.string.negative_button);
        GlobalFunctionKt.showConfirmDialog(context, "Are you sure you want to remove this family member?", "All details entered will be lost.", positiveButton, string2, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                try {
                    // The whole array is scanned. The last entry whose id is 2 is the one removed,
                    // and -1 means none was found.
                    int familyMemberDeletePos = -1;
                    for (int i2 = 0; i2 < RemoveFamilyMember2Listener.this.fragment.familyMembers.length(); i2++) {
                        // A null slot, or an entry without an integer id, throws here and stops
                        // the removal before anything is changed.
                        if (RemoveFamilyMember2Listener.this.fragment.familyMembers.optJSONObject(i2).getInt("id") == 2) {
                            familyMemberDeletePos = i2;
                        }
                    }
                    if (familyMemberDeletePos != -1) {
                        RemoveFamilyMember2Listener.this.fragment.familyMembers.remove(familyMemberDeletePos);
                        ((LinearLayout) RemoveFamilyMember2Listener.this.fragment.requireView().findViewById(R.id.ln_parent)).removeView(RemoveFamilyMember2Listener.this.memberView);
                        RemoveFamilyMember2Listener removeFamilyMember2Listener = RemoveFamilyMember2Listener.this;
                        // The count, the layout and the view list are only touched when the JSON
                        // entry existed, which keeps all of them in step.
                        removeFamilyMember2Listener.fragment.parentCount--;
                        // The add control is looked up inside parentView, not inside the removed
                        // member view, and is made visible again.
                        RelativeLayout relativeLayout = removeFamilyMember2Listener.parentView.findViewById(R.id.rlt_parent_add);
                        relativeLayout.setVisibility(View.VISIBLE);
                        // last matching position wins
                        int parentViewDeletePos = -1;
                        for (int i3 = 0; i3 < RemoveFamilyMember2Listener.this.fragment.parentViews.size(); i3++) {
                            if (Objects.equals(RemoveFamilyMember2Listener.this.fragment.parentViews.get(i3), RemoveFamilyMember2Listener.this.memberView)) {
                                parentViewDeletePos = i3;
                            }
                        }
                        if (parentViewDeletePos != -1) {
                            RemoveFamilyMember2Listener.this.fragment.parentViews.remove(parentViewDeletePos);
                        }
                    }
                } catch (Throwable throwable) {
                    // This callback cannot declare the checked JSON exception, so the exception
                    // leaves through this helper.
                    throw sneakyThrow(throwable);
                }
            }

            // rethrows checked exceptions such as JSONException without wrapping them
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, LeavePageCancelListener.INSTANCE);
    }
}
