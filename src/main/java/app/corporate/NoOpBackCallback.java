/*
 * Back-press callback that, while enabled, takes back presses and does nothing.
 */
package app.corporate;

import androidx.activity.OnBackPressedCallback;

public final class NoOpBackCallback extends OnBackPressedCallback {
    public NoOpBackCallback(boolean z) {
        super(z);
    }

    @Override
    public void handleOnBackPressed() {
    }
}
