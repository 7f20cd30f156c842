/*
 * Text watcher for a row of six single-character OTP fields. After each change it moves focus from
 * the watched field to the next one. It then enables the submit button only when every field holds
 * non-blank text. The first EditText passed is the field being watched, and the other six are the
 * OTP fields in order, so each instance must get the same six fields in the same order.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public final class OtpAdvanceWatcher implements TextWatcher {
    /**
     * otpField1 is the watched field, compared by reference with the six OTP fields below.
     */
    public final Button submitButton;
    /**
     * otpField2 through otpField7 are the six OTP fields in display order. otpField7 is last, and
     * focus is never moved away from it.
     */
    public final EditText otpField1;
    public final EditText otpField2;
    public final EditText otpField3;
    public final EditText otpField4;
    public final EditText otpField5;
    public final EditText otpField6;
    public final EditText otpField7;

    public OtpAdvanceWatcher(Button button, EditText view, EditText view1, EditText view2, EditText view3, EditText view4, EditText view5, EditText view6) {
        Intrinsics.checkNotNullParameter(button, "button");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(view1, "view1");
        Intrinsics.checkNotNullParameter(view2, "view2");
        Intrinsics.checkNotNullParameter(view3, "view3");
        Intrinsics.checkNotNullParameter(view4, "view4");
        Intrinsics.checkNotNullParameter(view5, "view5");
        Intrinsics.checkNotNullParameter(view6, "view6");
        this.submitButton = button;
        this.otpField1 = view;
        this.otpField2 = view1;
        this.otpField3 = view2;
        this.otpField4 = view3;
        this.otpField5 = view4;
        this.otpField6 = view5;
        this.otpField7 = view6;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
        String text = editable.toString();
        EditText views = this.otpField1;
        // areEqual falls back to equals, which for views is identity. It therefore matches only
        // when the watched field is the very same object as the first OTP field.
        boolean isFirstField = Intrinsics.areEqual(views, this.otpField2);
        boolean enabled = true;
        // Once a digit is entered, move focus to the next field
        if (isFirstField) {
            // Only exactly one character moves focus. Deleting back to empty, or pasting two
            // characters at once, leaves focus where it is.
            if (text.length() == 1) {
                this.otpField3.requestFocus();
            }
        } else if (Intrinsics.areEqual(views, this.otpField3)) {
            if (text.length() == 1) {
                this.otpField4.requestFocus();
            }
        } else if (Intrinsics.areEqual(views, this.otpField4)) {
            if (text.length() == 1) {
                this.otpField5.requestFocus();
            }
        } else if (Intrinsics.areEqual(views, this.otpField5)) {
            if (text.length() == 1) {
                this.otpField6.requestFocus();
            }
        } else if (Intrinsics.areEqual(views, this.otpField6) && text.length() == 1) {
            this.otpField7.requestFocus();
        }

        // The button is enabled only when all six fields hold non-blank text
        Button button = this.submitButton;
        Editable text1 = this.otpField2.getText();
        Intrinsics.checkNotNullExpressionValue(text1, "et1.text");
        // trim makes whitespace-only text count as empty. With fields "1", "2", " ", "4", "5",
        // "6", the third trims to length 0 and the button is disabled.
        if (StringsKt.trim(text1).length() != 0) {
            Editable text2 = this.otpField3.getText();
            Intrinsics.checkNotNullExpressionValue(text2, "et2.text");
            if (StringsKt.trim(text2).length() != 0) {
                Editable text3 = this.otpField4.getText();
                Intrinsics.checkNotNullExpressionValue(text3, "et3.text");
                if (StringsKt.trim(text3).length() != 0) {
                    Editable text4 = this.otpField5.getText();
                    Intrinsics.checkNotNullExpressionValue(text4, "et4.text");
                    if (StringsKt.trim(text4).length() != 0) {
                        Editable text5 = this.otpField6.getText();
                        Intrinsics.checkNotNullExpressionValue(text5, "et5.text");
                        if (StringsKt.trim(text5).length() != 0) {
                            Editable text6 = this.otpField7.getText();
                            Intrinsics.checkNotNullExpressionValue(text6, "et6.text");
                            // Reaching this point means the first five fields are non-blank, so
                            // the sixth alone decides.
                            if (StringsKt.trim(text6).length() == 0) {
                                enabled = false;
                            }
                        } else {
                            enabled = false;
                        }
                    } else {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
        } else {
            enabled = false;
        }

        // The state is re-evaluated on each change to the watched field, so it follows both typing
        // and deleting.
        button.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
