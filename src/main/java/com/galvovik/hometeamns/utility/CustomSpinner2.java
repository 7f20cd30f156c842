/*
 * A RelativeLayout that inflates custom_spinner_layout into itself and wraps the CustomSpinner
 * found there, together with an arrow image and a parent layout. updateEnabledState reads the
 * disabled flag to enable or disable the spinner, tint the arrow one of two colours and attach a
 * SpinnerArrowListener, which swaps the arrow icon and the parent background as the dropdown opens
 * and closes. setDisable changes the state after construction.
 */
package com.galvovik.hometeamns.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovik.hometeamns.R;

public final class CustomSpinner2 extends RelativeLayout {

    public LayoutInflater inflater;
    public View view;
    public boolean disabled;
    public CustomSpinner spinner;

    public CustomSpinner2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        if (inflater != null) {
            view = inflater.inflate(R.layout.custom_spinner_layout, this, true);
        }
        if (view != null) {
            spinner = view.findViewById(R.id.spinner_custom);

            // Runs while disabled is still false, so the spinner starts enabled with the active
            // arrow tint.
            updateEnabledState();
        }
    }

    public final void updateEnabledState() {
        if (view != null) {
            RelativeLayout rlParent = view.findViewById(R.id.rlt_spinner_parent);
            // The spinner is looked up again in the inflated layout instead of read from the
            // spinner field, so a spinner set through setCustomSpinner is not touched here.
            CustomSpinner box = view.findViewById(R.id.spinner_custom);
            ImageView imgArrow = view.findViewById(R.id.img_custom_spinner_arrow);
            boolean enable = true;
            if (disabled) {
                enable = false;
                imgArrow.setColorFilter(Color.parseColor("#D2D2D2"), PorterDuff.Mode.SRC_IN);
            } else {
                imgArrow.setColorFilter(
                        Color.parseColor("#FC6011"),
                        PorterDuff.Mode.SRC_IN
                );
            }
            box.setEnabled(enable);
            box.setClickable(enable);
            // A new listener is attached on every call and replaces the previous one, so repeated
            // setDisable calls leave exactly one listener on the spinner.
            box.setSpinnerEventsListener(
                    new SpinnerArrowListener(
                            imgArrow,
                            rlParent
                    )
            );
        }
    }

    public final CustomSpinner getCustomSpinner() {
        return spinner;
    }

    public final void setCustomSpinner(CustomSpinner spinner) {
        this.spinner = spinner;
    }

    /**
     * Storing the flag and then reapplying it keeps the spinner, its clickability and the arrow
     * tint in step.
     */
    public final void setDisable(boolean disable) {
        disabled = disable;
        updateEnabledState();
    }
}
