package app.core.shared.view.profile.details;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FloorUnitData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact details form that unnamed.AddressToggleListener serves: its two boxes copy the saved
 * details (savedDetailsJson, keyed by the R.string.*_field names) into the e-mail or address
 * fields. Nothing opens this form yet.
 */
public class ContactDetailsFragment extends Fragment {
    public boolean sameEmailChecked;
    public boolean sameAddressChecked;
    public String savedDetailsJson = "";
    public String[] floorArray = new String[0];
    public String[] unitArray = new String[0];
    public boolean hasFloorUnit;
    public final List<FloorUnitData> floorUnitList = new ArrayList<>();

    /** Fills the floor and unit pickers from floorArray and unitArray and selects floorUnitNo ("05-12"). */
    public void setupSpinners(View view, String floorUnitNo) {
        String[] parts = floorUnitNo.split("-");
        select(view.findViewById(R.id.spinner_floor), floorArray, parts[0]);
        select(view.findViewById(R.id.spinner_unit), unitArray, parts.length > 1 ? parts[1] : "");
    }

    private void select(Spinner spinner, String[] items, String value) {
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.drop_down_layout, R.id.txt_drop_down_item, items));
        spinner.setSelection(Math.max(0, Arrays.asList(items).indexOf(value)));
    }
}
