package app.ui.click;

import android.view.View;

import t2.b.c.e;

/**
 * Dismisses the held dialog whenever the attached view is clicked.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final e dialog;

    public DialogDismissListener(e dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
