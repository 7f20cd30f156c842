/*
 * Supplies an OnDrawListener for the PDF viewer whose onLayerDrawn ignores the canvas, position
 * and value it receives.
 */
package unnamed;

import android.graphics.Canvas;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;

// Draw callback that renders nothing in either variant.
public final class NoOpDrawListener implements OnDrawListener {
    /**
     * Shared instances for mode 0 and mode 1. They hold no state beyond the mode, so either can be
     * reused across viewers.
     */
    public static final NoOpDrawListener DEFAULT = new NoOpDrawListener(0);
    public static final NoOpDrawListener INSTANCE = new NoOpDrawListener(1);
    public final int mode;

    public NoOpDrawListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onLayerDrawn(Canvas canvas, float x, float y, int value) {
        // Any mode other than 0 or 1 reaches throw null on the first draw callback.
        switch (this.mode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            default: {
                throw null;
            }
        }
    }
}
