/*
 * Serves as the checked-change callback for two checkboxes on the add/edit family member form, and
 * the mode fixed at construction decides which field group it drives. When a box is checked, it
 * locks the related input, reads the stored profile list JSON from shared preferences, parses it
 * with Gson and writes the first profile's values into the form. When a box is unchecked, it
 * re-enables the input, and in mode 0 it also brings back the floor and unit pickers. Mode 0 also
 * writes hasFloors on the fragment and calls its getAddressApi, so the fragment's later handling
 * depends on this listener having run. Every widget is looked up by id from the root view passed
 * in, on each call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.storage.SharedPrefManager;
import app.profile.MemberProfileListToken;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.MemberProfile;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import java.util.List;

public final class FamilyMemberToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 for the address group and 1 for the e-mail field;
     * any other value makes the callback throw.
     */
    public final int mode;
    /**
     * Held as Object and cast to AddEditFamilyMemberFragment only where it is used, which is only
     * on the checked paths.
     */
    public final Object fragment;
    /**
     * Root view of the form, cast to View on each access; all field lookups go through its
     * findViewById.
     */
    public final Object view;

    public FamilyMemberToggleListener(int mode, Object fragment, Object view) {
        this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Called by the CompoundButton on every change of checked state, with z as the new state.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // mode 0 copies the residential address, mode 1 the e-mail, from the stored member profile
        switch (this.mode) {
            case 0:
                EditText postalCodeText = ((View) this.view).findViewById(R.id.ed_postal_code);
                Intrinsics.checkNotNullExpressionValue(postalCodeText, "view.ed_postal_code");
                // While the box is checked the address comes from the stored profile, so the
                // postal code field is locked, and it becomes editable again when the box is
                // unchecked.
                postalCodeText.setEnabled(!z);
                if (z) {
                    Context context = ((AddEditFamilyMemberFragment) this.fragment).requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    // The profile list is a JSON string kept in shared preferences; if none is
                    // stored, the field stays disabled but nothing is filled in.
                    String profileList = SharedPrefManager.Companion.getInstance(context).getProfileList();
                    if (profileList != null) {
                        // MemberProfileListToken supplies the generic list type, so Gson builds a
                        // list of MemberProfile objects that can be cast element by element below.
                        Object profiles = new Gson().fromJson(profileList, new MemberProfileListToken().getType());
                        Intrinsics.checkNotNullExpressionValue(profiles, "gson.fromJson(sharedProfileValue, type)");
                        List list = (List) profiles;
                        // The first profile in the stored list supplies all four address parts:
                        // postal code, block, street and unit.
                        String residential_address_postal_code = ((MemberProfile) list.get(0)).getResidential_address_postal_code();
                        String residential_address_block = ((MemberProfile) list.get(0)).getResidential_address_block();
                        String residential_address_street = ((MemberProfile) list.get(0)).getResidential_address_street();
                        String residential_address_unit = ((MemberProfile) list.get(0)).getResidential_address_unit();
                        ((EditText) ((View) this.view).findViewById(R.id.ed_postal_code)).setText(residential_address_postal_code);
                        ((EditText) ((View) this.view).findViewById(R.id.ed_street_name)).setText(residential_address_street);
                        ((EditText) ((View) this.view).findViewById(R.id.ed_house_no)).setText(residential_address_block);
                        // "0-0" marks an address without floor and unit
                        if (Intrinsics.areEqual(residential_address_unit, "0-0")) {
                            // Hiding both rows and clearing hasFloors tells the fragment this
                            // address has no floor or unit to collect; the early return skips the
                            // address call and the text filling below.
                            RelativeLayout floorLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_floor);
                            Intrinsics.checkNotNullExpressionValue(floorLayout, "view.rlt_floor");
                            floorLayout.setVisibility(View.GONE);
                            RelativeLayout unitLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_unit);
                            Intrinsics.checkNotNullExpressionValue(unitLayout, "view.rlt_unit");
                            unitLayout.setVisibility(View.GONE);
                            ((AddEditFamilyMemberFragment) this.fragment).hasFloors = false;
                            return;
                        }
                        // Any unit value other than "0-0" shows the floor and unit rows and sets
                        // hasFloors, so the fragment treats the address as having floors.
                        RelativeLayout floorLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_floor);
                        Intrinsics.checkNotNullExpressionValue(floorLayout, "view.rlt_floor");
                        floorLayout.setVisibility(View.VISIBLE);
                        RelativeLayout unitLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_unit);
                        Intrinsics.checkNotNullExpressionValue(unitLayout, "view.rlt_unit");
                        unitLayout.setVisibility(View.VISIBLE);
                        ((AddEditFamilyMemberFragment) this.fragment).hasFloors = true;
                        // While the address is copied, floor and unit appear as read-only text:
                        // the spinners and their drop-down arrows are hidden and the plain text
                        // views are shown in their place.
                        Spinner floorSpinner = (Spinner) ((View) this.view).findViewById(R.id.spinner_floor);
                        Intrinsics.checkNotNullExpressionValue(floorSpinner, "view.spinner_floor");
                        floorSpinner.setVisibility(View.GONE);
                        Spinner unitSpinner = (Spinner) ((View) this.view).findViewById(R.id.spinner_unit);
                        Intrinsics.checkNotNullExpressionValue(unitSpinner, "view.spinner_unit");
                        unitSpinner.setVisibility(View.GONE);
                        TextView floorText = (TextView) ((View) this.view).findViewById(R.id.txt_floor);
                        Intrinsics.checkNotNullExpressionValue(floorText, "view.txt_floor");
                        floorText.setVisibility(View.VISIBLE);
                        TextView unitText = (TextView) ((View) this.view).findViewById(R.id.txt_unit);
                        Intrinsics.checkNotNullExpressionValue(unitText, "view.txt_unit");
                        unitText.setVisibility(View.VISIBLE);
                        ImageView floorArrow = (ImageView) ((View) this.view).findViewById(R.id.img_floor_down);
                        Intrinsics.checkNotNullExpressionValue(floorArrow, "view.img_floor_down");
                        floorArrow.setVisibility(View.GONE);
                        ImageView unitArrow = (ImageView) ((View) this.view).findViewById(R.id.img_unit_down);
                        Intrinsics.checkNotNullExpressionValue(unitArrow, "view.img_unit_down");
                        unitArrow.setVisibility(View.GONE);
                        ((AddEditFamilyMemberFragment) this.fragment).getAddressApi((View) this.view, "load", residential_address_unit);
                        if (residential_address_unit.contains("-")) {
                            // Splits on a literal hyphen (Pattern.quote keeps it from being read
                            // as a regex) with limit -1 so empty parts are kept; "05-123" gives
                            // floor "05" and unit "123", and "12-34-56" gives "12" and "34". A
                            // unit with no hyphen leaves both text views unchanged.
                            List parts = java.util.Arrays.asList(residential_address_unit.split(java.util.regex.Pattern.quote("-"), -1));
                            String floor = (String) parts.get(0);
                            String unit = (String) parts.get(1);
                            TextView floorValueText = (TextView) ((View) this.view).findViewById(R.id.txt_floor);
                            Intrinsics.checkNotNullExpressionValue(floorValueText, "view.txt_floor");
                            floorValueText.setText(floor);
                            TextView unitValueText = (TextView) ((View) this.view).findViewById(R.id.txt_unit);
                            Intrinsics.checkNotNullExpressionValue(unitValueText, "view.txt_unit");
                            unitValueText.setText(unit);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // When the box is unchecked, the spinners and arrows return and the text views are
                // hidden, so floor and unit are picked by hand again; the copied address texts and
                // hasFloors are left as they were.
                Spinner floorSpinner = (Spinner) ((View) this.view).findViewById(R.id.spinner_floor);
                Intrinsics.checkNotNullExpressionValue(floorSpinner, "view.spinner_floor");
                floorSpinner.setVisibility(View.VISIBLE);
                Spinner unitSpinner = (Spinner) ((View) this.view).findViewById(R.id.spinner_unit);
                Intrinsics.checkNotNullExpressionValue(unitSpinner, "view.spinner_unit");
                unitSpinner.setVisibility(View.VISIBLE);
                TextView floorText = (TextView) ((View) this.view).findViewById(R.id.txt_floor);
                Intrinsics.checkNotNullExpressionValue(floorText, "view.txt_floor");
                floorText.setVisibility(View.GONE);
                TextView unitText = (TextView) ((View) this.view).findViewById(R.id.txt_unit);
                Intrinsics.checkNotNullExpressionValue(unitText, "view.txt_unit");
                unitText.setVisibility(View.GONE);
                ImageView floorArrow = (ImageView) ((View) this.view).findViewById(R.id.img_floor_down);
                Intrinsics.checkNotNullExpressionValue(floorArrow, "view.img_floor_down");
                floorArrow.setVisibility(View.VISIBLE);
                ImageView unitArrow = (ImageView) ((View) this.view).findViewById(R.id.img_unit_down);
                Intrinsics.checkNotNullExpressionValue(unitArrow, "view.img_unit_down");
                unitArrow.setVisibility(View.VISIBLE);
                return;
            case 1:
                EditText emailText = ((View) this.view).findViewById(R.id.ed_personal_email);
                Intrinsics.checkNotNullExpressionValue(emailText, "view.ed_personal_email");
                // The same lock rule as the postal code applies: the e-mail field is read-only
                // while the box is checked.
                emailText.setEnabled(!z);
                if (z) {
                    Context context = ((AddEditFamilyMemberFragment) this.fragment).requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    String profileList = SharedPrefManager.Companion.getInstance(context).getProfileList();
                    if (profileList != null) {
                        // Like mode 0, this branch reads only the first profile, here its
                        // e-mail.
                        Object profiles = new Gson().fromJson(profileList, new MemberProfileListToken().getType());
                        Intrinsics.checkNotNullExpressionValue(profiles, "gson.fromJson(sharedProfileValue, type)");
                        // Unchecking the box later re-enables the field but leaves the copied
                        // e-mail in it.
                        String email = ((MemberProfile) ((List) profiles).get(0)).getEmail();
                        ((EditText) ((View) this.view).findViewById(R.id.ed_personal_email)).setText(email);
                    }
                    return;
                }
                return;
            default:
                // Throwing null raises a NullPointerException, so a mode other than 0 or 1 fails
                // on the first toggle.
                throw null;
        }
    }
}
