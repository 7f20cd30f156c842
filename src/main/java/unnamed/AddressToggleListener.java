/*
 * A single checkbox listener serves two toggles on a ContactDetailsFragment, picking its branch by
 * kind. Kind 0 copies the saved email into the personal email field and locks it. Kind 1 copies
 * the saved postal address, rebuilds the fragment's floor, unit and floor-unit lists from the same
 * saved JSON, and swaps the floor and unit spinners for fixed text views. Both branches write a
 * flag on the fragment and read its savedDetailsJson. JSON failures leave as unchecked exceptions
 * through sneakyThrow.
 */
package unnamed;

import app.core.shared.view.profile.details.ContactDetailsFragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FloorUnitData;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 handles the same-email toggle and 1 the
     * same-address toggle.
     */
    public final int kind;

    /**
     * The ContactDetailsFragment whose fields the handler reads and writes; it is held as Object
     * and cast inside each branch, so any other object fails with ClassCastException on the first
     * toggle.
     */
    public final Object form;

    /**
     * Root view that every widget lookup in the handler searches with findViewById.
     */
    public final Object view;

    public AddressToggleListener(int kind, Object form, Object view) {
        this.kind = kind;
        this.form = form;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The try catches JSONException, thrown by new JSONObject on bad text and by getString or
        // getJSONArray on a missing key, and rethrows it unchecked so the listener method needs no
        // throws clause.
        try {
            switch (this.kind) {
                case 0: {
                    ContactDetailsFragment this_ = (ContactDetailsFragment) this.form;
                    View view = (View) this.view;
                    // The flag is stored before any parsing, so it keeps the checkbox state even
                    // if the JSON below fails.
                    this_.sameEmailChecked = isChecked;

                    EditText editText = ((EditText) view.findViewById(R.id.ed_personal_email));
                    Intrinsics.checkNotNullExpressionValue(editText, "view.ed_personal_email");
                    // The email field is locked while checked; unchecking only re-enables it and
                    // leaves any copied text in place.
                    editText.setEnabled(!isChecked);

                    if (isChecked) {
                        // Parsing runs only when saved details exist; an empty string would make
                        // new JSONObject throw, so the field is left unchanged instead.
                        if (!Intrinsics.areEqual(this_.savedDetailsJson, "")) {
                            JSONObject jsonObject = new JSONObject(this_.savedDetailsJson);
                            ((EditText) view.findViewById(R.id.ed_personal_email)).setText(jsonObject.getString(this_.getString(R.string.email_field)));
                        }
                    }
                    return;
                }
                case 1: {
                    ContactDetailsFragment this_1 = (ContactDetailsFragment) this.form;
                    View view2 = (View) this.view;
                    this_1.sameAddressChecked = isChecked;
                    EditText editText = ((EditText) view2.findViewById(R.id.ed_postal_code));
                    Intrinsics.checkNotNullExpressionValue(editText, "view.ed_postal_code");
                    // The postal code field is locked while the saved address is in use and
                    // unlocked again on uncheck.
                    editText.setEnabled(!isChecked);

                    if (isChecked) {
                        if (!Intrinsics.areEqual(this_1.savedDetailsJson, "")) {
                            JSONObject addressJsonObject = new JSONObject(this_1.savedDetailsJson);
                            ((EditText) view2.findViewById(R.id.ed_postal_code)).setText(addressJsonObject.getString(this_1.getString(R.string.postal_field)));
                            ((EditText) view2.findViewById(R.id.ed_street_name)).setText(addressJsonObject.getString(this_1.getString(R.string.street_field)));
                            ((EditText) view2.findViewById(R.id.ed_house_no)).setText(addressJsonObject.getString(this_1.getString(R.string.house_block_field)));
                            // "0-0" means the address has no floor or unit
                            if (Intrinsics.areEqual(addressJsonObject.getString(this_1.getString(R.string.floor_field)), "0-0")) {
                                // With no floor or unit, both rows are hidden, hasFloorUnit is
                                // cleared, and the saved floor and unit lists are not read.
                                RelativeLayout relativeLayout = view2.findViewById(R.id.rlt_floor);
                                Intrinsics.checkNotNullExpressionValue(relativeLayout, "view.rlt_floor");
                                relativeLayout.setVisibility(View.GONE);

                                RelativeLayout relativeLayout1 = ((RelativeLayout) view2.findViewById(R.id.rlt_unit));
                                Intrinsics.checkNotNullExpressionValue(relativeLayout1, "view.rlt_unit");
                                relativeLayout1.setVisibility(View.GONE);
                                this_1.hasFloorUnit = false;
                            } else {
                                // Otherwise both rows are shown and hasFloorUnit is set before the
                                // lists are rebuilt.
                                RelativeLayout relativeLayout2 = ((RelativeLayout) view2.findViewById(R.id.rlt_floor));
                                Intrinsics.checkNotNullExpressionValue(relativeLayout2, "view.rlt_floor");
                                relativeLayout2.setVisibility(View.VISIBLE);
                                RelativeLayout relativeLayout4 = ((RelativeLayout) view2.findViewById(R.id.rlt_unit));
                                Intrinsics.checkNotNullExpressionValue(relativeLayout4, "view.rlt_unit");
                                relativeLayout4.setVisibility(View.VISIBLE);
                                this_1.hasFloorUnit = true;
                                // The arrays and floorUnitList are reset before refilling, so
                                // toggling on a second time does not append the saved entries
                                // twice.
                                this_1.floorArray = new String[]{};
                                this_1.unitArray = new String[]{};
                                this_1.floorUnitList.clear();
                                Spinner spinner1 = ((Spinner) view2.findViewById(R.id.spinner_floor));
                                Intrinsics.checkNotNullExpressionValue(spinner1, "view.spinner_floor");
                                // In copied-address mode the floor and unit are shown as plain
                                // text: the spinners and their dropdown arrows are hidden, the
                                // reverse of the unchecked branch below.
                                spinner1.setVisibility(View.GONE);
                                Spinner spinner2 = ((Spinner) view2.findViewById(R.id.spinner_unit));
                                Intrinsics.checkNotNullExpressionValue(spinner2, "view.spinner_unit");
                                spinner2.setVisibility(View.GONE);

                                TextView textView1 = ((TextView) view2.findViewById(R.id.txt_floor));
                                Intrinsics.checkNotNullExpressionValue(textView1, "view.txt_floor");
                                textView1.setVisibility(View.VISIBLE);
                                TextView textView2 = ((TextView) view2.findViewById(R.id.txt_unit));
                                Intrinsics.checkNotNullExpressionValue(textView2, "view.txt_unit");
                                textView2.setVisibility(View.VISIBLE);

                                ImageView imageView1 = ((ImageView) view2.findViewById(R.id.img_floor_down));
                                Intrinsics.checkNotNullExpressionValue(imageView1, "view.img_floor_down");
                                imageView1.setVisibility(View.GONE);
                                ImageView imageView2 = ((ImageView) view2.findViewById(R.id.img_unit_down));
                                Intrinsics.checkNotNullExpressionValue(imageView2, "view.img_unit_down");
                                imageView2.setVisibility(View.GONE);

                                // All three keys must be present in the saved JSON; getJSONArray
                                // throws JSONException for a missing one, which ends the handler
                                // with the rows already made visible.
                                JSONArray oldFloorJsonArray = addressJsonObject.getJSONArray(this_1.getString(R.string.floor_list));
                                JSONArray oldUnitJsonArray = addressJsonObject.getJSONArray(this_1.getString(R.string.unit_list));
                                JSONArray oldFloorUnitJsonArray =
                                        addressJsonObject.getJSONArray(this_1.getString(R.string.floor_unit_list));

                                int floorCount = oldFloorJsonArray.length();
                                for (int i = 0; i < floorCount; i++) {
                                    // Entries are appended one at a time, and the field is
                                    // reassigned each time with the array returned by
                                    // appendToArray.
                                    this_1.floorArray = GlobalFunctionKt.appendToArray(this_1.floorArray, oldFloorJsonArray.optString(i));
                                }
                                int unitCount = oldUnitJsonArray.length();
                                for (int i2 = 0; i2 < unitCount; i2++) {
                                    this_1.unitArray = GlobalFunctionKt.appendToArray(this_1.unitArray, oldUnitJsonArray.optString(i2));
                                }
                                int floorUnitCount = oldFloorUnitJsonArray.length();
                                for (int i3 = 0; i3 < floorUnitCount; i3++) {

                                    // Each floor_unit_list element is read as an object with a
                                    // floor string and a unit array; for example {floor: 05, unit:
                                    // [01, 02]} becomes FloorUnitData(05, [01, 02]), and elements
                                    // with no unit array are skipped.
                                    JSONObject floorObject = oldFloorUnitJsonArray.optJSONObject(i3);
                                    String floor = floorObject.optString("floor");
                                    JSONArray unitJsonArray = floorObject.optJSONArray("unit");
                                    if (unitJsonArray != null) {
                                        ArrayList<String> unitArrayList = new ArrayList<>();
                                        int ut = unitJsonArray.length();
                                        for (int i5 = 0; i5 < ut; i5++) {
                                            String unitItem = unitJsonArray.optString(i5);
                                            unitArrayList.add(unitItem);
                                        }
                                        this_1.floorUnitList.add(
                                                new FloorUnitData(floor, unitArrayList)
                                        );
                                    }
                                }
                                // floor_field holds the stored floor and unit joined by a dash;
                                // here it is read again as the value passed to setupSpinners.
                                String floorUnitNo = addressJsonObject.getString(this_1.getString(R.string.floor_field));

                                // Called only after floorArray, unitArray and floorUnitList are
                                // rebuilt above, so any use it makes of those fragment fields sees
                                // the saved address's values.
                                this_1.setupSpinners(view2, floorUnitNo);
                                // Example: 05-12 splits into floor 05 and unit 12 for the two text
                                // views. Only the first two parts are used, so 05-12-3 still shows
                                // 05 and 12; a value with no dash leaves the text views with their
                                // previous text.
                                if (StringsKt.contains(floorUnitNo, "-", false)) {
                                    List<String> parts = StringsKt.split(floorUnitNo, new String[]{"-"}, false, 0);
                                    String floor = parts.get(0);
                                    String unit = parts.get(1);
                                    ((TextView) view2.findViewById(R.id.txt_floor)).setText(floor);
                                    ((TextView) view2.findViewById(R.id.txt_unit)).setText(unit);
                                }
                            }
                        }
                    } else {
                        // Unchecking puts floor and unit entry back on the spinners and arrows and
                        // hides the text views; hasFloorUnit, the rebuilt lists and the row
                        // visibility keep their values from the last checked state.
                        Spinner spinner3 = ((Spinner) view2.findViewById(R.id.spinner_floor));
                        Intrinsics.checkNotNullExpressionValue(spinner3, "view.spinner_floor");
                        spinner3.setVisibility(View.VISIBLE);

                        Spinner spinner4 = ((Spinner) view2.findViewById(R.id.spinner_unit));
                        Intrinsics.checkNotNullExpressionValue(spinner4, "view.spinner_unit");
                        spinner4.setVisibility(View.VISIBLE);

                        TextView textView3 = ((TextView) view2.findViewById(R.id.txt_floor));
                        Intrinsics.checkNotNullExpressionValue(textView3, "view.txt_floor");
                        textView3.setVisibility(View.GONE);
                        TextView textView4 = ((TextView) view2.findViewById(R.id.txt_unit));
                        Intrinsics.checkNotNullExpressionValue(textView4, "view.txt_unit");
                        textView4.setVisibility(View.GONE);

                        ImageView imageView3 = ((ImageView) view2.findViewById(R.id.img_floor_down));
                        Intrinsics.checkNotNullExpressionValue(imageView3, "view.img_floor_down");
                        imageView3.setVisibility(View.VISIBLE);
                        ImageView imageView4 = ((ImageView) view2.findViewById(R.id.img_unit_down));
                        Intrinsics.checkNotNullExpressionValue(imageView4, "view.img_unit_down");
                        imageView4.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                default: {
                    // throw null raises NullPointerException, so an unknown kind fails on its
                    // first toggle.
                    throw null;
                }
            }
        } catch (JSONException e) {
            // sneakyThrow never returns; the throw keyword here only lets the compiler see that
            // this path ends.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original JSONException
        // propagates as it is, without being wrapped.
        throw (T) thrown;
    }
}
