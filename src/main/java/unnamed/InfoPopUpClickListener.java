/*
 * Click handler for the info pop-up of FamilyMembershipListFragment, which reads and writes the
 * fragment's infoPopUpVisible flag to keep the flag and the pop-up in step. Mode 0 only closes an
 * open pop-up; mode 1 opens it when it is closed and closes it when it is open.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.family.member.FamilyMembershipListFragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;

public final class InfoPopUpClickListener implements View.OnClickListener {
    public final int mode;
    public final Object popUp;
    public final Object view;

    public InfoPopUpClickListener(int mode, Object popUp, Object view) {
        this.mode = mode;
        this.popUp = popUp;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // mode 0 only hides the pop-up, mode 1 toggles it
        switch (this.mode) {
            case 0:
                // Closing goes through the fragment's static hideInfoPopUp, which takes the
                // fragment and its root view.
                if (((FamilyMembershipListFragment) this.popUp).infoPopUpVisible) {
                    FamilyMembershipListFragment.hideInfoPopUp((FamilyMembershipListFragment) this.popUp, (View) this.view);
                    return;
                }
                return;
            case 1:
                if (((FamilyMembershipListFragment) this.popUp).infoPopUpVisible) {
                    FamilyMembershipListFragment.hideInfoPopUp((FamilyMembershipListFragment) this.popUp, (View) this.view);
                    return;
                }
                RelativeLayout relativeLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_info_pop_up);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "view.rlt_info_pop_up");
                // Opening makes the layout visible and sets the flag to true together, so the next
                // click in either mode sees the pop-up as open.
                relativeLayout.setVisibility(View.VISIBLE);
                ((FamilyMembershipListFragment) this.popUp).infoPopUpVisible = true;
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
