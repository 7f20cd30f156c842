package app.villa.access2;

import android.view.MotionEvent;

/**
 * Stateless shared instance; it never reports a touch as handled.
 */
public final class NoTouchListener implements a.d.a.a.g.h {
    public static final NoTouchListener instance = new NoTouchListener();

    @Override
    public final boolean a(MotionEvent event) {
        return false;
    }
}
