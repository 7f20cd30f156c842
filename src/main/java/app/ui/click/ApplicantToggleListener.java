/*
 * Toggles the applicant section open or closed on tap, in the same way as
 * ApplicantArrowToggleListener: the tag on rlt_applicant records the state, the arrow image shows
 * it, and the content layout is shown or removed from layout.
 */
package app.ui.click;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicantToggleListener implements View.OnClickListener {

    public final View view;

    public ApplicantToggleListener(View view) {
        this.view = view;
    }

    @Override
    public final void onClick(View it) {
        // The clicked view's tag decides the branch, so it must be rlt_applicant for the state
        // written below to be read back. A missing tag counts as open.
        RelativeLayout rlt_applicant_content;
        int i;
        // Tag 0 means collapsed: expand the section, otherwise collapse it
        if (Intrinsics.areEqual(it.getTag(), 0)) {
            RelativeLayout relativeLayout = view.findViewById(R.id.rlt_applicant);
            relativeLayout.setTag(1);
            ((ImageView) view.findViewById(R.id.img_applicant_arrow)).setImageResource(R.drawable.ic_down_arrow);
            rlt_applicant_content = (RelativeLayout) view.findViewById(R.id.rlt_applicant_content);
            i = 0;
        } else {
            RelativeLayout relativeLayout2 = view.findViewById(R.id.rlt_applicant);
            relativeLayout2.setTag(0);
            ((ImageView) view.findViewById(R.id.img_applicant_arrow)).setImageResource(R.drawable.ic_chevron_right);
            rlt_applicant_content = (RelativeLayout) view.findViewById(R.id.rlt_applicant_content);
            i = 8;
        }
        // Visibility 0 is View.VISIBLE and 8 is View.GONE.
        rlt_applicant_content.setVisibility(i);
    }
}
