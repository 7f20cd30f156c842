/*
 * Rebuilds the unit dropdown whenever a floor is picked in the family-member form. The fragment's
 * unitOptions array is reset to a leading unit-field label. The units of each floorUnits entry
 * whose floor number matches the selected floor are appended, and setUnitAdapter then shows the
 * new list. floorUnits must be loaded first; if it is empty, only the label remains.
 */
package app.family.member;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import java.util.Objects;

public final class FloorSelectListener implements AdapterView.OnItemSelectedListener {
    public final AddEditFamilyMemberFragment fragment;
    public final View rootView;

    public FloorSelectListener(AddEditFamilyMemberFragment addEditFamilyMemberFragment, View view) {
        this.fragment = addEditFamilyMemberFragment;
        this.rootView = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The array is reset before appending so that units from the previously chosen floor do
        // not build up.
        this.fragment.unitOptions = new String[0];
        AddEditFamilyMemberFragment addEditFamilyMemberFragment = this.fragment;
        String[] unitOptions = addEditFamilyMemberFragment.unitOptions;
        String unitLabel = addEditFamilyMemberFragment.getString(R.string.unit_field);
        addEditFamilyMemberFragment.unitOptions = GlobalFunctionKt.appendToArray(unitOptions, unitLabel);
        int size = this.fragment.floorUnits.size();
        int floorIndex = 0;
        while (floorIndex < size) {
            Spinner spinner = this.rootView.findViewById(R.id.spinner_floor);
            String selectedFloor = spinner.getSelectedItem().toString();
            // The spinner's selected text is compared with getFloorNo. If two entries share a
            // floor number, both sets of units are appended. For example, floor "03" with units
            // "01" and "02" gives the label followed by "01" and "02".
            if (Objects.equals(selectedFloor, this.fragment.floorUnits.get(floorIndex).getFloorNo())) {
                int unitCount = this.fragment.floorUnits.get(floorIndex).getUnitArray().size();
                for (int unitIndex = 0; unitIndex < unitCount; unitIndex++) {
                    AddEditFamilyMemberFragment memberFragment = this.fragment;
                    String[] currentOptions = memberFragment.unitOptions;
                    String unit = (String) memberFragment.floorUnits.get(floorIndex).getUnitArray().get(unitIndex);
                    memberFragment.unitOptions = GlobalFunctionKt.appendToArray(currentOptions, unit);
                }
            }
            floorIndex++;
        }
        this.fragment.setUnitAdapter(this.rootView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
