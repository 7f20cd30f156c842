/*
 * Click handler that passes the tap to the villa access activity's own back handling, so it acts
 * like the system back button.
 */
package app.villa.access;

import android.view.View;

import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity;

public final class VillaAccessBackListener implements View.OnClickListener {
    public final VillaAccessActivity activity;

    public VillaAccessBackListener(VillaAccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
