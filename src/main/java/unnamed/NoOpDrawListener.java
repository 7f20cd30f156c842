package unnamed;

import a.d.a.a.g.a_2;

import android.graphics.Canvas;

// Draw callback that renders nothing in either variant.
public final class NoOpDrawListener implements a_2 {
    /**
     * Modes 0 and 1 behave identically. Any other mode throws NullPointerException on every draw
     * call.
     */
    public static final NoOpDrawListener DEFAULT = new NoOpDrawListener(0);
    public static final NoOpDrawListener INSTANCE = new NoOpDrawListener(1);
    public final int mode;

    public NoOpDrawListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(Canvas canvas, float x, float y, int value) {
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
