/*
 * Lets the Delete key step back across OTP fields by acting on the field before the empty current
 * one. The first field is recognised by its resource id rather than by a null previous field.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;

public final class OtpBackspaceGuardListener implements View.OnKeyListener {
    public final EditText currentField;
    public final EditText previousField;

    public OtpBackspaceGuardListener(EditText currentView, EditText previousField) {
        Intrinsics.checkNotNullParameter(currentView, "currentView");
        this.currentField = currentView;
        this.previousField = previousField;
    }

    // Delete on an empty field (other than the first) clears the previous field and moves focus back to it
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNull(keyEvent);
        // Only key-down is handled, so the matching key-up passes through. For any field other
        // than ed_enterPw_otp_1, previousField must be non-null, since checkNotNull throws
        // otherwise.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DEL && this.currentField.getId() != R.id.ed_enterPw_otp_1) {
            CharSequence text = this.currentField.getText();
            Intrinsics.checkNotNullExpressionValue(text, "currentView.text");
            if (text.length() == 0) {
                EditText check = this.previousField;
                Intrinsics.checkNotNull(check);
                check.setText((CharSequence) null);
                this.previousField.requestFocus();
                return true;
            }
        }

        // False lets the default handling delete the character in a non-empty field.
        return false;
    }
}
