/*
 * Retitles the login screen's username field whenever the login-as spinner changes. The Affiliate
 * choice uses the username field string, and any other choice uses the mobile username hint.
 */
package app.login.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.login.LoginActivity;

import java.util.Objects;

public final class LoginSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final LoginActivity loginActivity;

    /**
     * When nothing is selected, the current title stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public LoginSpinnerListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        Spinner spinner_login_as = (Spinner) this.loginActivity.findCachedViewById(R.id.spinner_login_as);
        // The text of the spinner's selected item is read instead of the position argument, so the
        // check depends on the entry label matching Affiliate exactly, including case.
        CharSequence obj = spinner_login_as.getSelectedItem().toString();
        if (!Objects.equals(obj.toString(), "Affiliate")) {
            CustomTextField customTextField = (CustomTextField) this.loginActivity.findCachedViewById(R.id.ed_mobile_no);
            String string = this.loginActivity.getString(R.string.username_mobile_hint);
            customTextField.setTitle(string);
            return;
        }
        CustomTextField customTextField2 = (CustomTextField) this.loginActivity.findCachedViewById(R.id.ed_mobile_no);
        String string2 = this.loginActivity.getString(R.string.username_field);
        customTextField2.setTitle(string2);
    }
}
