package app.login.ui;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {
    public final t2.b.c.e dialog;

    public DismissOnClickListener(t2.b.c.e dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closes the given dialog on any click; it holds no other state.
        this.dialog.dismiss();
    }
}
