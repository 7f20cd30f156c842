/*
 * Copies the checkbox state into the fragment's termsAccepted field on every change, ticking or
 * unticking. It then has the fragment refresh its continue button against the same root view.
 */
package app.ui.villa;

import android.view.View;
import android.widget.CompoundButton;

import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment;

public final class TacCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final VillaTACFragment fragment;
    public final View rootView;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        VillaTACFragment villaTACFragment = this.fragment;
        villaTACFragment.termsAccepted = isChecked;
        villaTACFragment.updateContinueButton(this.rootView);
    }

    public TacCheckedChangeListener(VillaTACFragment villaTACFragment, View view) {
        this.fragment = villaTACFragment;
        this.rootView = view;
    }
}
