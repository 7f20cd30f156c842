/*
 * Handles clicks on a family-member registration form, with action choosing the task. Action 0
 * checks the postal code and asks the server for its address, 1 and 2 toggle the info and password
 * popups, 3 closes whichever is open, and 4 opens a date-of-birth picker keyed to the
 * relationship. host is the FamilyMemberFragment, whose fields (floor and unit lists, popup flags,
 * familyRelationship) are read and written directly. view is the form's root view, searched by id.
 * A JSONException from parsing the page-2 params is rethrown unchecked through sneakyThrow.
 */
package unnamed;

import app.network.ApiClient;
import app.registration.ui.FamilyMemberFragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.registration.fragment.FamilyMemberFragmentGetAddressApi1;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

// helper for multiple lambdas
public final class FamilyMemberFormClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object host;
    /**
     * The form's root view, stored as Object and cast to View at each use; the onClick parameter v
     * is not used.
     */
    public final Object view;

    public FamilyMemberFormClickListener2(int action, Object host, Object view) {
        this.action = action;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        try {
            switch (action) {
            case 0:
                EditText postalCodeText = ((View) view).findViewById(R.id.ed_postal_code);
                // Only the length is checked: "12345" shows the error and stops, while any six
                // characters pass, digits or not.
                if (postalCodeText.getText().length() != 6) {
                    TextView errorText = ((View) view).findViewById(R.id.txt_error_postal_code);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    TextView errorText = ((View) view).findViewById(R.id.txt_error_postal_code);
                    errorText.setVisibility(View.GONE);
                    FamilyMemberFragment fragment = (FamilyMemberFragment) host;
                    View formView = (View) view;
                    // Before the lookup, the floor and unit choices are reset to one placeholder
                    // each (the floor_field and unit_field strings), so options from an earlier
                    // postal code are cleared while the request runs.
                    fragment.floorUnitList.clear();
                    // The chained assignment sets fragment.floorList to an empty array, and floors
                    // holds that same array for the append below.
                    String[] floors = fragment.floorList = new String[0];
                    fragment.unitList = new String[0];
                    String floorField = fragment.getString(R.string.floor_field);
                    fragment.floorList = GlobalFunctionKt.appendToArray(floors, floorField);
                    String[] units = fragment.unitList;
                    String unitField = fragment.getString(R.string.unit_field);
                    fragment.unitList = GlobalFunctionKt.appendToArray(units, unitField);
                    // The spinner is rebuilt from the reset lists before the request goes out.
                    fragment.setupFloorSpinner(formView);
                    ApiClient apiClient = new ApiClient(fragment.getActivity());
                    HashMap paramsMap = new HashMap();
                    EditText postalCodeInput = formView.findViewById(R.id.ed_postal_code);
                    paramsMap.put("postal_code", postalCodeInput.getText().toString());
                    // FamilyMemberFragmentGetAddressApi1 handles the response and gets the
                    // fragment and form view to work on; this listener returns as soon as the post
                    // is made.
                    apiClient.post(null, "/common/get_address", true, paramsMap, false, false, new FamilyMemberFragmentGetAddressApi1(fragment, formView));
                }
                return;
            case 1:
                // The fragment's flag picks hide or show, so repeated taps alternate; action 2
                // does the same with the password popup.
                if (((FamilyMemberFragment) host).isFamilyPopupShown) {
                    FamilyMemberFragment.hidePopup((FamilyMemberFragment) host, (View) view, "info");
                } else {
                    FamilyMemberFragment.showPopup((FamilyMemberFragment) host, (View) view, "info");
                }
                return;
            case 2:
                if (((FamilyMemberFragment) host).isPasswordPopupShown) {
                    FamilyMemberFragment.hidePopup((FamilyMemberFragment) host, (View) view, "password");
                } else {
                    FamilyMemberFragment.showPopup((FamilyMemberFragment) host, (View) view, "password");
                }
                return;
            case 3:
                // Each popup is closed only if its own flag is set, so both can close on one tap,
                // or neither.
                if (((FamilyMemberFragment) host).isFamilyPopupShown) {
                    FamilyMemberFragment.hidePopup((FamilyMemberFragment) host, (View) view, "info");
                }

                if (((FamilyMemberFragment) host).isPasswordPopupShown) {
                    FamilyMemberFragment.hidePopup((FamilyMemberFragment) host, (View) view, "password");
                }
                return ;
            case 4:
                EditText inputEditText;
                Context context;
                String str;

                // The relationship picks the picker key: CHILD gives "childDOB", PARENT gives
                // "parentDOB", SOCIAL gives "socialDOB", and any other value, null included, gives
                // "mainDOB". Objects.equals does not throw on null.
                if (Objects.equals(((FamilyMemberFragment) host).familyRelationship, "CHILD")) {
                    EditText inner = ((View) view).findViewById(R.id.ed_dob);
                    inputEditText = inner;

                    Context inner2 = ((FamilyMemberFragment) host).requireContext();
                    context = inner2;
                    str = "childDOB";
                    GlobalFunctionKt.showDatePicker(inputEditText, context, str, null);
                } else {
                    if (Objects.equals(((FamilyMemberFragment) host).familyRelationship, "PARENT")) {
                        // For PARENT the picker opens only when getPage2Params() is not null;
                        // otherwise the click does nothing.
                        if (((FamilyMemberFragment) host).getPage2Params() != null) {
                            // The params are turned into a string and parsed again. The value in
                            // personalInfoViewData, under the key given by the dob_suggest_field
                            // string, becomes the picker's fourth argument. getJSONObject and
                            // getString throw JSONException if either is missing.
                            JSONObject data = new JSONObject(String.valueOf(((FamilyMemberFragment) host).getPage2Params()));
                            String displayExample = data.getJSONObject("personalInfoViewData").getString(((FamilyMemberFragment) host).getString(R.string.dob_suggest_field));
                            EditText inner4 = ((View) view).findViewById(R.id.ed_dob);
                            EditText inputEditText2 = inner4;

                            Context inner5 = ((FamilyMemberFragment) host).requireContext();
                            Context context2 = inner5;
                            String str2 = "parentDOB";
                            GlobalFunctionKt.showDatePicker(inputEditText2, context2, str2, displayExample);
                        }
                        return;
                    } else {
                        if (Objects.equals(((FamilyMemberFragment) host).familyRelationship, "SOCIAL")) {
                            EditText inner6 = ((View) view).findViewById(R.id.ed_dob);
                            inputEditText = inner6;

                            Context inner7 = ((FamilyMemberFragment) host).requireContext();
                            context = inner7;
                            str = "socialDOB";
                            GlobalFunctionKt.showDatePicker(inputEditText, context, str, null);
                        } else {
                            EditText inner8 = ((View) view).findViewById(R.id.ed_dob);
                            EditText inputEditText3 = inner8;

                            Context inner9 = ((FamilyMemberFragment) host).requireContext();
                            Context context3 = inner9;
                            String str3 = "mainDOB";
                            GlobalFunctionKt.showDatePicker(inputEditText3, context3, str3, null);
                        }
                    }
                }
                return;
            default:
                throw null;
            }
        } catch (JSONException e) {
            // Only the PARENT branch parses JSON, so this rethrows its JSONException unchanged,
            // without wrapping it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the checked
        // exception escapes. The RuntimeException return type only lets the caller write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
