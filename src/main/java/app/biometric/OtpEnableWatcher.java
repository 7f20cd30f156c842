/*
 * Text watcher for six OTP fields that advances focus and toggles the submit button. It picks the
 * next field by the watched view's resource id and reads each field's text through findViewById
 * with fixed ids. The first view passed is the watched one, and the other six must come in the
 * order of ids ed_enterPw_otp_1 to ed_enterPw_otp_6.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvovik.hometeamns.R;


public final class OtpEnableWatcher implements TextWatcher {
    public final Button submitButton;
    /**
     * Its id selects the switch case, and the six views after it are the targets.
     */
    public final View otpView1;
    public final View otpView2;
    public final View otpView3;
    public final View otpView4;
    public final View otpView5;
    public final View otpView6;
    public final View otpView7;

    public OtpEnableWatcher(Button button, View view, View view1, View view2, View view3, View view4, View view5, View view6) {
        Intrinsics.checkNotNullParameter(button, "button");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(view1, "view1");
        Intrinsics.checkNotNullParameter(view2, "view2");
        Intrinsics.checkNotNullParameter(view3, "view3");
        Intrinsics.checkNotNullParameter(view4, "view4");
        Intrinsics.checkNotNullParameter(view5, "view5");
        Intrinsics.checkNotNullParameter(view6, "view6");
        this.submitButton = button;
        this.otpView1 = view;
        this.otpView2 = view1;
        this.otpView3 = view2;
        this.otpView4 = view3;
        this.otpView5 = view4;
        this.otpView6 = view5;
        this.otpView7 = view6;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
        String text = editable.toString();
        int id = this.otpView1.getId();
        // This stays true, and the ternary below can only replace it with false.
        boolean enabled = true;

        // Once a digit is entered, move focus to the next field
        switch (id) {
            // The first OTP id moves focus to otpView3, the second of the six. The ids and the
            // constructor order must therefore line up one step apart.
            case R.id.ed_enterPw_otp_1:
                if (text.length() == 1) {
                    this.otpView3.requestFocus();
                }
                break;
            case R.id.ed_enterPw_otp_2:
                if (text.length() == 1) {
                    this.otpView4.requestFocus();
                }
                break;
            case R.id.ed_enterPw_otp_3:
                if (text.length() == 1) {
                    this.otpView5.requestFocus();
                }
                break;
            case R.id.ed_enterPw_otp_4:
                if (text.length() == 1) {
                    this.otpView6.requestFocus();
                }
                break;
            case R.id.ed_enterPw_otp_5:
                if (text.length() == 1) {
                    this.otpView7.requestFocus();
                }
                break;
            // ed_enterPw_otp_6 and any other id end up here, so focus never leaves the last field.
            default:
                break;
        }

        // The button is enabled only when all six fields hold non-blank text
        this.submitButton.setEnabled(StringsKt.trim(((EditText) this.otpView2.findViewById(R.id.ed_enterPw_otp_1)).getText()).length() == 0
                || StringsKt.trim(((EditText) this.otpView3.findViewById(R.id.ed_enterPw_otp_2)).getText()).length() == 0
                || StringsKt.trim(((EditText) this.otpView4.findViewById(R.id.ed_enterPw_otp_3)).getText()).length() == 0
                || StringsKt.trim(((EditText) this.otpView5.findViewById(R.id.ed_enterPw_otp_4)).getText()).length() == 0
                || StringsKt.trim(((EditText) this.otpView6.findViewById(R.id.ed_enterPw_otp_5)).getText()).length() == 0
                || StringsKt.trim(((EditText) this.otpView7.findViewById(R.id.ed_enterPw_otp_6)).getText()).length() == 0 ? false : enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
