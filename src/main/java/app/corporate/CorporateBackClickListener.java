package app.corporate;

import android.view.View;

import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity;

/**
 * The clicked view is never read; clicks only call the activity's onBackPressed().
 */
public final class CorporateBackClickListener implements View.OnClickListener {
    public final CorporateActivity activity;

    public CorporateBackClickListener(CorporateActivity corporateActivity) {
        this.activity = corporateActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
