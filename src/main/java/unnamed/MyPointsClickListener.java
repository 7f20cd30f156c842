/*
 * Click handler for the points screen. caseIndex 0 exits through the activity's exit helper, while
 * 1 and 2 open the activity's date picker with "start" and "end". Other values reach throw null
 * and raise a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.points.MyPointsActivity;

public final class MyPointsClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                ((MyPointsActivity) activity).getAppExitHelper().exit();
                return;
            case 1:
                ((MyPointsActivity) activity).showDatePicker("start");
                return;
            case 2:
                ((MyPointsActivity) activity).showDatePicker("end");
                return;
        }

        throw null;
    }

    public MyPointsClickListener(int caseIndex, Object activity) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
