/*
 * Greys out the date-of-birth field's text while it is empty and turns it black once it holds any
 * characters. The check is repeated after every edit, and the other two TextWatcher callbacks are
 * left empty.
 */
package app.ui.watcher;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.resetpassword.ResetPasswordActivity;

public final class DobTextColorWatcher implements TextWatcher {

    public final ResetPasswordActivity activity;

    public DobTextColorWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is treated like empty text.
        if (s == null || s.length() <= 0) {
            ((EditText) activity.findCachedViewById(R.id.ed_reset_dob)).setTextColor(Color.GRAY);
        } else {
            ((EditText) activity.findCachedViewById(R.id.ed_reset_dob)).setTextColor(Color.BLACK);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
