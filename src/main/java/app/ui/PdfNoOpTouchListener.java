package app.ui;

import a.d.a.a.g.h;

import android.view.MotionEvent;

/**
 * Stateless shared instance; returns false for every motion event.
 */
public final class PdfNoOpTouchListener implements h {
    public static final PdfNoOpTouchListener instance = new PdfNoOpTouchListener();

    @Override
    public final boolean a(MotionEvent motionEvent) {
        return false;
    }
}
