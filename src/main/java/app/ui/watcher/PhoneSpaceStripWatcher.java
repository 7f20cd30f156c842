/*
 * Keeps the phone number field free of spaces. After each edit, if the text contains any spaces,
 * it rewrites the field without them and moves the cursor to the end.
 */
package app.ui.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.resetpassword.ResetPasswordActivity;


public final class PhoneSpaceStripWatcher implements TextWatcher {

    public final ResetPasswordActivity activity;

    public PhoneSpaceStripWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = String.valueOf(s);
        if (text.contains(" ")) {
            // For "9123 4567", the field becomes "91234567" with the cursor at 8. setText fires
            // this watcher again, but the new text has no spaces, so the second pass changes
            // nothing and the loop ends.
            String strippedNumber = text.replace(" ", "");
            ((EditText) activity.findCachedViewById(R.id.ed_phone)).setText(strippedNumber);
            ((EditText) activity.findCachedViewById(R.id.ed_phone)).setSelection(strippedNumber.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
