/*
 * A spinner that reports the opening and closing of its dropdown to an optional listener.
 * performClick marks a click as pending and fires the open callback before the parent shows the
 * dropdown. onWindowFocusChanged fires the close callback the next time the window regains focus
 * while a click is pending, then clears the flag.
 */
package com.galvovik.hometeamns.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public final class CustomSpinner extends AppCompatSpinner {

    public SpinnerEventsListener eventsListener;
    /**
     * True from an opening click until focus returns, so a focus gain with no click before it
     * never reports a close.
     */
    public boolean clickPending;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        clickPending = true;
        if (eventsListener != null) {
            // The open callback runs before super.performClick, so the listener reacts before the
            // popup is shown.
            eventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus returns to the window once the dropdown has been dismissed
        if (clickPending && hasWindowFocus) {
            clickPending = false;
            if (eventsListener != null) {
                eventsListener.onSpinnerClosed(this);
            }
        }
    }

    public final void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
        this.eventsListener = onSpinnerEventsListener;
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }
}
