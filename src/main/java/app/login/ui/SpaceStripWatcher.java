/*
 * Removes every space typed into the login screen's mobile number field and puts the cursor at the
 * end of the cleaned text.
 */
package app.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.login.LoginActivity;

public final class SpaceStripWatcher implements TextWatcher {

    public final LoginActivity loginActivity;


    public SpaceStripWatcher(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i2, int i4) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int dest, int i5) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String value = String.valueOf(editable);
        // Text without spaces is left alone. If this watcher is attached to that same field, the
        // rewrite below fires it again, and this check stops the second pass.
        if (value.contains(" ")) {
            String strippedValue = value.replace(" ", "");
            EditText edText = ((CustomTextField) this.loginActivity.findCachedViewById(R.id.ed_mobile_no)).getEdText();
            if (edText != null) {
                edText.setText(strippedValue);
            }
            EditText edText1 = ((CustomTextField) this.loginActivity.findCachedViewById(R.id.ed_mobile_no)).getEdText();
            if (edText1 != null) {
                // For example, "9123 4567" becomes "91234567" and the cursor goes to index 8.
                edText1.setSelection(strippedValue.length());
            }
        }
    }
}
