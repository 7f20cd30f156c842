/*
 * Key listener that moves Delete presses back across OTP fields. It decides by whether a previous
 * field was given, so the first field can be built with null.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class OtpBackspaceListener implements View.OnKeyListener {
    public final EditText currentField;
    public final EditText previousField;

    public OtpBackspaceListener(EditText currentView, EditText previousField) {
        Intrinsics.checkNotNullParameter(currentView, "currentView");
        this.currentField = currentView;
        this.previousField = previousField;
    }

    // Delete on an empty field clears the previous field and moves focus back to it
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNull(keyEvent);
        // Key-up events and other keys fall through to false and the default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DEL && this.previousField != null) {
            CharSequence text = this.currentField.getText();
            Intrinsics.checkNotNullExpressionValue(text, "currentView.text");
            if (text.length() == 0) {
                EditText check = this.previousField;
                Intrinsics.checkNotNull(check);
                // setText(null) empties the previous field before it regains focus.
                check.setText((CharSequence) null);
                this.previousField.requestFocus();
                return true;
            }
        }

        // False lets the field's own handling delete its character when it is not empty.
        return false;
    }
}
