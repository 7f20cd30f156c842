package com.galvovik.hometeamns.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public final class CustomSlideSeekBar extends AppCompatSeekBar {

    /**
     * Set only through setThumb. onTouchEvent reads its bounds, so it must be non-null before the
     * first touch arrives.
     */
    public Drawable thumb;

    public CustomSlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.performClick();
        // A touch only starts when it lands on the thumb
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Thumb bounds are drawn shifted by the padding and thumb offset, so event X/Y are
            // moved into that same space first. Returning false
            // on the down event drops the whole gesture, so a drag that starts off the thumb never
            // moves it.
            float x = event.getX() - getPaddingLeft() + getThumbOffset();
            float y = event.getY() - getPaddingTop();
            if (!(x >= thumb.getBounds().left
                    && x <= thumb.getBounds().right
                    && y <= thumb.getBounds().bottom
                    && y >= thumb.getBounds().top)) {
                return false;
            }
        }
        // Once the gesture is accepted, every later event is reported as consumed, whatever the
        // base class returns.
        super.onTouchEvent(event);
        return true;
    }
}
