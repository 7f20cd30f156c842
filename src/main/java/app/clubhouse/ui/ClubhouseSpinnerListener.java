/*
 * Reacts to a new spinner selection. It finds the clubhouse place whose name matches the spinner's
 * selected text and asks the activity to reload its data, but only when that place differs from
 * the clubhouse currently shown.
 */
package app.clubhouse.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ClubhousePlaceData;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ClubhouseSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final ClubhouseActivity activity;

    public ClubhouseSpinnerListener(ClubhouseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ClubhousePlaceData obj = null;
        // The position and id arguments are not used; matching is by name, and with duplicate
        // names the first place in the list wins. An empty list leaves obj null, so nothing
        // happens.
        for (ClubhousePlaceData next : activity.clubhousePlaces) {
            String name = next.getName();
            Spinner spinner_clubhouse = (Spinner) activity.findCachedViewById(R.id.spinner_clubhouse);
            if (Intrinsics.areEqual(name, spinner_clubhouse.getSelectedItem().toString())) {
                obj = next;
                break;
            }
        }
        // Comparing ids stops a reload when the selected clubhouse is already the current one.
        if (obj != null && !Intrinsics.areEqual(obj.getId(), activity.clubhouseId)) {
            activity.updateClubhouseData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
