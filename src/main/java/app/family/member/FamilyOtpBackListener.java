/*
 * Back-control click handler that calls cancelResendTimer on the FamilyVerifyOTPFragment and then
 * the hosting activity's onBackPressed.
 */
package app.family.member;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.galvovik.hometeamns.view.profile.family.fragment.FamilyVerifyOTPFragment;

public final class FamilyOtpBackListener implements View.OnClickListener {
    public final FamilyVerifyOTPFragment fragment;

    public FamilyOtpBackListener(FamilyVerifyOTPFragment familyVerifyOTPFragment) {
        this.fragment = familyVerifyOTPFragment;
    }

    @Override
    public final void onClick(View view) {
        FamilyVerifyOTPFragment familyVerifyOTPFragment = this.fragment;
        int defaultValue = FamilyVerifyOTPFragment.defaultValue;
        // Runs first and unconditionally, so the timer call happens even when the activity is gone
        // and the back navigation is skipped.
        familyVerifyOTPFragment.cancelResendTimer();
        ComponentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
