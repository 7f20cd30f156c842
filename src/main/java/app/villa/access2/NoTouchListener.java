/*
 * Shared tap listener for the PDF viewer that returns false for every tap, so no tap is reported
 * as handled.
 */
package app.villa.access2;

import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.listener.OnTapListener;

public final class NoTouchListener implements OnTapListener {
    public static final NoTouchListener instance = new NoTouchListener();

    @Override
    public final boolean onTap(MotionEvent event) {
        return false;
    }
}
