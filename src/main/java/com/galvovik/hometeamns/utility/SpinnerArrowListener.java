/*
 * Gives a spinner's arrow image and its surrounding layout an open or closed look. Opening shows
 * the up arrow and the focus background, and closing shows the down arrow and the inactive
 * background. CustomSpinner2 creates one on each updateEnabledState call.
 */
package com.galvovik.hometeamns.utility;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.galvovik.hometeamns.R;

public final class SpinnerArrowListener implements CustomSpinner.SpinnerEventsListener {
    public final ImageView imgArrow;
    public final RelativeLayout relativeLayout;

    public SpinnerArrowListener(ImageView mImgArrow, RelativeLayout mRelativeLayout) {
        imgArrow = mImgArrow;
        relativeLayout = mRelativeLayout;
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {
        // The spinner argument is not used; only the two views held here change.
        imgArrow.setImageResource(R.drawable.ic_notification_arrow_down);
        relativeLayout.setBackgroundResource(R.drawable.edit_text_inactive);
    }

    @Override
    public void onSpinnerOpened(Spinner spinner) {
        imgArrow.setImageResource(R.drawable.ic_notification_arrow_up);
        relativeLayout.setBackgroundResource(R.drawable.edit_text_focus);
    }
}
