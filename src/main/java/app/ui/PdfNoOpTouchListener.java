/*
 * Shared single instance whose tap handler does nothing and returns false, so the tap is reported
 * as not consumed.
 */
package app.ui;

import com.github.barteksc.pdfviewer.listener.OnTapListener;

import android.view.MotionEvent;

public final class PdfNoOpTouchListener implements OnTapListener {
    public static final PdfNoOpTouchListener instance = new PdfNoOpTouchListener();

    @Override
    public final boolean onTap(MotionEvent motionEvent) {
        return false;
    }
}
