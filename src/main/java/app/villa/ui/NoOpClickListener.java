/*
 * Shared, stateless click listener whose onClick does nothing for any view.
 */
package app.villa.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
