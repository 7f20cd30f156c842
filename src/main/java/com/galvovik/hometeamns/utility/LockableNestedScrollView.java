/*
 * A NestedScrollView whose scrolling can be switched off. While scrollingEnabled is false, both
 * touch hooks return false without calling the parent, so the view neither takes touches away from
 * its children nor scrolls.
 */
package com.galvovik.hometeamns.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public final class LockableNestedScrollView extends NestedScrollView {
    public boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuit evaluation skips the parent handler entirely when disabled, so that touch
        // updates no scroll state.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    public final void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
