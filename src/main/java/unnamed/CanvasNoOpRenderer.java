/*
 * Supplies a PDF viewer layer-draw callback whose two shared instances, index 0 and index 1, match
 * the only two indices that onLayerDrawn accepts.
 */
package unnamed;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;

import android.graphics.Canvas;

public final class CanvasNoOpRenderer implements OnDrawListener {
    public static final CanvasNoOpRenderer ZERO_RENDERER = new CanvasNoOpRenderer(0);
    public static final CanvasNoOpRenderer ONE_RENDERER = new CanvasNoOpRenderer(1);

    public final int index;

    public CanvasNoOpRenderer(int index) {
        this.index = index;
    }

    // Both variants intentionally draw nothing.
    @Override
    public final void onLayerDrawn(final Canvas canvas, final float posX, final float posY, final int color) {
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            default:
                // Any index other than 0 or 1 raises a NullPointerException here on the first
                // draw, not when the renderer is constructed.
                throw null;
        }
    }

}
