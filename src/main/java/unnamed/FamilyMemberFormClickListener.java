/*
 * Click handler for the add/edit family member form, where caseIndex picks the action and the
 * stored view is the form root searched for fields. Case 0 checks the postal code and requests the
 * address. Case 1 opens a date picker keyed by the fragment's familyType. Cases 2 to 4 show or
 * hide the fragment's two info pop-ups, driven by its familyInfoPopUpShown and isPasswordInfoShown
 * flags.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.storage.SharedPrefManager;
import app.profile.MemberProfileListToken;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.MemberProfile;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import java.lang.reflect.Type;
import java.util.List;

public final class FamilyMemberFormClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object fragment;
    /**
     * Root of the form. onClick's parameter has the same name, so the code reaches this field
     * through FamilyMemberFormClickListener.this.view rather than using the clicked view.
     */
    public final Object view;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                EditText ed_postal_code = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.ed_postal_code);
                // The postal code must be exactly 6 characters. A length of 5 or 7 shows the error
                // text; 6 hides it and calls getAddressApi with "get" and an empty string.
                if (ed_postal_code.getText().length() != 6){
                    TextView txt_error_postal_code = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.txt_error_postal_code);
                    txt_error_postal_code.setVisibility(View.VISIBLE);
                }else {
                    TextView txt_error_postal_code = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.txt_error_postal_code);
                    txt_error_postal_code.setVisibility(View.GONE);
                    ((AddEditFamilyMemberFragment) fragment).getAddressApi((View) FamilyMemberFormClickListener.this.view, "get", "");
                }
                return;

            case 1:
                EditText ed_dob;
                Context context;
                // Intrinsics.areEqual copes with a null familyType, which matches no branch and
                // falls through to the "mainDOB" picker. Each branch passes its own key string to
                // showDatePicker.
                if (Intrinsics.areEqual(((AddEditFamilyMemberFragment) fragment).familyType, "CHILD")) {
                    ed_dob = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.ed_dob);

                    context = ((AddEditFamilyMemberFragment) fragment).requireContext();

                    GlobalFunctionKt.showDatePicker(ed_dob, context, "childDOB2", null);
                } else if (Intrinsics.areEqual(((AddEditFamilyMemberFragment) fragment).familyType, "PARENT")) {

                    // For PARENT, the main member's date of birth from the first cached profile is
                    // passed as the last argument; the other types pass null.
                    SharedPrefManager sharedPrefManager = SharedPrefManager.Companion.getInstance(((AddEditFamilyMemberFragment) fragment).requireContext());

                    String sharedProfileValue = sharedPrefManager.getProfileList();
                    // Without a cached profile, the PARENT picker does not open at all.
                    if (sharedProfileValue != null) {
                        Type type = new MemberProfileListToken().getType();
                        List<MemberProfile> profile = new com.google.gson.Gson().fromJson(sharedProfileValue, type);

                        String dob = profile.get(0).getDate_of_birth();

                        EditText ed_parent_dob = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.ed_dob);

                        context = ((AddEditFamilyMemberFragment) fragment).requireContext();

                        GlobalFunctionKt.showDatePicker(ed_parent_dob, context, "parentDOB", dob);
                    }

                } else if (Intrinsics.areEqual(((AddEditFamilyMemberFragment) fragment).familyType, "SOCIAL")) {
                    ed_dob = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.ed_dob);

                    context = ((AddEditFamilyMemberFragment) fragment).requireContext();

                    GlobalFunctionKt.showDatePicker(ed_dob, context, "socialDOB", null);
                } else {
                    ed_dob = ((View) FamilyMemberFormClickListener.this.view).findViewById(R.id.ed_dob);

                    context = ((AddEditFamilyMemberFragment) fragment).requireContext();

                    GlobalFunctionKt.showDatePicker(ed_dob, context, "mainDOB", null);
                }
                return;

            case 2:
                // Toggles the info pop-up: hides it when the flag says it is shown, and shows it
                // otherwise.
                if (((AddEditFamilyMemberFragment) fragment).familyInfoPopUpShown)
                    ((AddEditFamilyMemberFragment) fragment).hideInfoPopUp((View) FamilyMemberFormClickListener.this.view, "info");
                else
                    ((AddEditFamilyMemberFragment) fragment).showInfoPopUp((View) FamilyMemberFormClickListener.this.view, "info");
                return;

            case 3:
                // The same toggle for the password pop-up, driven by isPasswordInfoShown.
                if (((AddEditFamilyMemberFragment) fragment).isPasswordInfoShown)
                    ((AddEditFamilyMemberFragment) fragment).hideInfoPopUp((View) FamilyMemberFormClickListener.this.view, "password");
                else
                    ((AddEditFamilyMemberFragment) fragment).showInfoPopUp((View) FamilyMemberFormClickListener.this.view, "password");
                return;

            case 4:
                // Hides each pop-up that is shown and never opens one; with only the password
                // pop-up up, just that one is hidden.
                if (((AddEditFamilyMemberFragment) fragment).familyInfoPopUpShown)
                    ((AddEditFamilyMemberFragment) fragment).hideInfoPopUp((View) FamilyMemberFormClickListener.this.view, "info");
                if (((AddEditFamilyMemberFragment) fragment).isPasswordInfoShown)
                    ((AddEditFamilyMemberFragment) fragment).hideInfoPopUp((View) FamilyMemberFormClickListener.this.view, "password");
                return;
        }

        // Unknown caseIndex values throw a NullPointerException.
        throw null;
    }

    public FamilyMemberFormClickListener(int caseIndex, Object fragment, Object view) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.view = view;
    }
}
